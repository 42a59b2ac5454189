/*
 * Response describing one food: an id, a name, a float calorie value, a list of nutrient name and
 * value strings, and the units it can be measured in.
 */
package cc.dorrario.net.module.response;

import java.util.List;

public class GetSearchFoodDetail {

    public String _id;
    public String name;
    public float calorie;

    public List<NutritionEntity> nutrition;
    public List<UnitsEntity> units;

    public static class UnitsEntity {
        public String name; // 单位名称
        public int type; // 1 克 2 份 3 两个
        /**
         * gram is an int, so a unit's weight in grams has no fractional part.
         */
        public int gram; // 克数
        public int rulerType;
    }

    public static class NutritionEntity {
        public String name; // 营养成分名称
        public String value; // 营养成分数值
    }
}
