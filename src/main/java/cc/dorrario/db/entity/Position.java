/*
 * Plain holder of a position number, name, detail integers and PositionDetail list.
 */
package cc.dorrario.db.entity;

import java.util.List;

public class Position {
	public int position;
	public String name;
	public List<Integer> detail;
	public List<PositionDetail> detailList;
}
