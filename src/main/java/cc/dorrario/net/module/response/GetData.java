/*
 * Response with a three-int cost summary, an int cmonth, a month integer list and per-day
 * GetDayData entries.
 */
package cc.dorrario.net.module.response;

import java.util.List;

public class GetData {

    public CostEntity cost;

    public int cmonth;

    public List<Integer> month;

    public List<GetDayData> data;


    public static class CostEntity {

        public int time;
        public int fat;
        public int day;
    }

}
