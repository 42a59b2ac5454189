/*
 * Plain holder of one description text and its index.
 */
package cc.dorrario.db.entity;

public class PositionDetail {
	public String desc;
	public int index;
}
