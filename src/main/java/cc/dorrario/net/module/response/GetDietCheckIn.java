package cc.dorrario.net.module.response;

import java.util.ArrayList;
import java.util.List;

public class GetDietCheckIn {
    public String _id; // 打卡 id
    public String image; // 图片链接
    public List<FoodsEntity> foods;
    public ArrayList<Integer> shared; // 分享粉丝团id

    public static class FoodsEntity {
        public String _id; // 食物id
        public String foodId; // 打卡食物 id
        public String name; // 食物名称
        public float weight; // 食物克数
        public String weightStr;
        /**
         * Uses the same 1/2/3 unit codes as GetSearchFoodDetail.UnitsEntity.type.
         */
        public int unit; // 1 克 2 份 3 两个
        public int weightInt = (int) weight;
        public float calorie; // 卡路里
    }
}
