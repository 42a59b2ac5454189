package cc.dorrario.net.module.response;

import java.util.List;

public class GetRecommendDiet {
    public String name; // 餐饮名称
    public int type;
    /*
        早餐 0
        午餐 1
        晚餐 2
        加餐 3
     */
    public String desc; // 卡路里描述
    public List<FoodsEntity> foods;

    /**
     * Non-static inner class. star is text, not a numeric grade.
     */
    public class FoodsEntity {
        public String _id;
        public String name; // 名称
        public String unit; // 单位换算
        public String star; // 饮食的营养等级　
    }
}
