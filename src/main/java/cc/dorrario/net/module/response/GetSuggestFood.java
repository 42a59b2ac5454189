/*
 * Response listing daily food suggestions under a heading name. Each nutrition entry has a name,
 * an icon, one suggestion and a list of foods with text weights. Every value is a string,
 * including type and info.
 */
package cc.dorrario.net.module.response;

import java.util.List;

public class GetSuggestFood {


    /**
     * name : 你今天能吃这些：
     */

    public String name;
    /**
     * name : 碳水
     * suggest : {"name":"添加","weight":"增加50g饮食","type":"10","info":"200"}
     * foods : [{"name":"红薯","weight":"30g"},{"name":"杂粮面条","weight":"100g"}]
     */

    public List<NutritionEntity> nutrition;

    public class NutritionEntity {
        public String name;
        public String icon;
        /**
         * name : 添加
         * weight : 增加50g饮食
         * type : 10
         * info : 200
         */

        public SuggestEntity suggest;
        /**
         * name : 红薯
         * weight : 30g
         */

        public List<FoodEntity> foods;

        public class SuggestEntity {
            public String name;
            public String weight;
            /**
             * type and info stay strings even though the sample shows numbers such as 10 and 200,
             * so comparing them numerically needs parsing.
             */
            public String type;
            public String info;
        }

        public class FoodEntity {
            public String name;
            /**
             * Weight carries its unit in the text, such as 30g.
             */
            public String weight;
        }
    }

}
