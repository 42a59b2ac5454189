/*
 * Response for a plan: a title, a cost summary that includes the current day and the total day
 * count, and per-date plans that pair food with a DayPlan train and a completion status.
 */
package cc.dorrario.net.module.response;

import cc.dorrario.db.entity.DayPlan;

import java.util.List;

public class PlanData {

    public String title;
    public CostEntity cost;
    public List<Plan> plans;

    public static class CostEntity {
        public int time;
        public int fat;
        public int day; // 目前第几天
        public int allCount; // 项目总天数
        public int dayIndex;
    }

    public static class Plan {
        public Food food;
        public DayPlan train;
        public int status; // 是否全部完成训练和饮食打卡
        public int date;
    }
}
