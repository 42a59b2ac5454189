/*
 * Response for one date's content, split into a menu part and a training part. Each part has a
 * name and an int progress. The menu nests meals that list foods with a weight string. The
 * training part lists action logs, each with an integer count and a finished flag. All nested
 * classes are static, so each can be created without an enclosing instance.
 */
package cc.dorrario.net.module.response;

import java.util.List;

public class GetDateContent {
    /**
     * menu : {"name":"饮食","meal":[{"name":"早餐","foods":[{"name":"鸡蛋","weight":"30g"}]},{"name":"午餐","foods":[{"name":"古老肉","weight":"50g"}]},{"name":"晚餐","foods":[{"name":"黄瓜","weight":"150g"}]}],"progress":23}
     * train : {"name":"训练","actionLogs":[{"name":"深蹲","count":21,"finish":true},{"name":"硬拉","count":21,"finish":true}],"progress":23}
     */

    public MenuEntity menu;
    public TrainEntity train;

    public static class MenuEntity {
        /**
         * name : 饮食
         * meal : [{"name":"早餐","foods":[{"name":"鸡蛋","weight":"30g"}]},{"name":"午餐","foods":[{"name":"古老肉","weight":"50g"}]},{"name":"晚餐","foods":[{"name":"黄瓜","weight":"150g"}]}]
         * progress : 23
         */

        public String name;
        /**
         * An int percentage-style figure; the sample above gives 23 for both parts.
         */
        public int progress;
        public List<MealEntity> meal;

        public static class MealEntity {
            /**
             * name : 早餐
             * foods : [{"name":"鸡蛋","weight":"30g"}]
             */

            public String name;
            public List<FoodsEntity> foods;

            public static class FoodsEntity {
                /**
                 * name : 鸡蛋
                 * weight : 30g
                 */

                public String name;
                /**
                 * Weight is text that includes its unit, such as 30g, so it must be parsed before
                 * any arithmetic.
                 */
                public String weight;
            }
        }
    }

    public static class TrainEntity {
        /**
         * name : 训练
         * actionLogs : [{"name":"深蹲","count":21,"finish":true},{"name":"硬拉","count":21,"finish":true}]
         * progress : 23
         */

        public String name;
        public int progress;
        public List<ActionLogsEntity> actionLogs;

        public static class ActionLogsEntity {
            /**
             * name : 深蹲
             * count : 21
             * finish : true
             */

            public String name;
            /**
             * count is an integer per action, 21 in the sample, and finish marks whether that
             * action is done.
             */
            public int count;
            public boolean finish;
        }
    }
}
