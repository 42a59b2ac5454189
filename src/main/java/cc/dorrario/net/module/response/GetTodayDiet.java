package cc.dorrario.net.module.response;

import java.util.List;

/**
 * In the sample, the top-level eaten of 300 equals the meal values 120 + 180. The meals come in
 * the order breakfast, lunch, dinner, snack.
 */
public class GetTodayDiet {

    /**
     * _id : 111111111111111111111111
     * type : 1
     * shouldEaten : 1000
     * eaten : 300
     * meals : [{"_id":"111111111111111111111111","checkinId":"","name":"早餐","shouldEaten":313.6,"eaten":120,"detail":"50/313千卡","menu":[{"name":"燕麦米饭","type":1,"weight":"50","unit":"g"},{"name":"水煮蛋","type":2,"weight":"1","unit":"个"},{"name":"牛奶","type":0,"weight":"200","unit":"毫升"}],"foods":null},{"_id":"111111111111111111111111","checkinId":"56e0972150a82a035af7cee4","name":"午餐","shouldEaten":187.6,"eaten":180,"detail":"50/313千卡","menu":[{"name":"燕麦米饭","type":1,"weight":"50","unit":"g"},{"name":"水煮蛋","type":2,"weight":"1","unit":"个"}],"foods":null},{"_id":"111111111111111111111111","checkinId":"","name":"晚餐","shouldEaten":225.6,"eaten":null,"detail":"","menu":null,"foods":null},{"_id":"111111111111111111111111","checkinId":"","name":"加餐","shouldEaten":150.4,"eaten":null,"detail":"","menu":null,"foods":null}]
     */

    public String _id; // 饮食 Id
    public int type; // type 对照表（替换成此类型饮食）
    public float shouldEaten; // 应该摄入
    public float eaten; // 已经摄入
    /**
     * _id : 111111111111111111111111
     * checkinId :
     * name : 早餐
     * shouldEaten : 313.6
     * eaten : 120
     * detail : 50/313千卡
     * menu : [{"name":"燕麦米饭","type":1,"weight":"50","unit":"g"},{"name":"水煮蛋","type":2,"weight":"1","unit":"个"},{"name":"牛奶","type":0,"weight":"200","unit":"毫升"}]
     * foods : null
     */

    public List<MealsEntity> meals;

    public static class MealsEntity {
        public String _id; // 饮食 Id
        public String name; // 饮食名称
        /*
        早餐 0
        午餐 1
        晚餐 2
        加餐 3
         */
        public float shouldEaten; // 应该摄入
        /**
         * These are floats; the sample breakfast target is 313.6, so casting to int drops the
         * fraction.
         */
        public float eaten; // 已经摄入
        public String detail; // 描述信息
        public String checkinId; // 打卡id
        /**
         * name : 燕麦米饭
         * type : 1
         * weight : 50
         * unit : g
         */

        public List<MenuEntity> menu;

        public static class MenuEntity {
            /*
            type = 1是米饭类， type = 0是奶类
             */
            public String name; // 饮食名称
            /**
             * weight and unit are separate Strings, such as "50" with "g" or "1" with "个". Join
             * them for display.
             */
            public String weight; // 重量
            public String unit; // 单位
            public String icon; // 图标
            public int type; // 类型
            /*
            牛奶 0
            米饭 1
            蛋类 2
            其他 3
             */
        }

        public List<FoodsEntity> foods;

        public static class FoodsEntity {
            /**
             * _id : null
             * foodId : null
             * name : null
             * weight : null
             * unit : 1
             */

            public String _id;
            public String foodId;
            public String name;
            public String weight;
            /**
             * Unlike MenuEntity.unit, this unit is an int code, not unit text.
             */
            public int unit;
        }
    }
}
