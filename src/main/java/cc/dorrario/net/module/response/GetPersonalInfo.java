package cc.dorrario.net.module.response;

import java.util.List;

public class GetPersonalInfo {

    /**
     * time : 02 月 21 日
     * minutes : 4分32秒
     * day : 15
     * portrait : 个人头像
     * smallPortrait : 个人头像(小)
     */

    public String name;
    /**
     * time and minutes arrive as preformatted text, such as "02 月 21 日" and "4分32秒". They cannot
     * be used in arithmetic as they stand.
     */
    public String time;
    public String minutes;
    public int day; // 加入时间(天数)
    public String portrait;
    public String smallPortrait;
    public List<BaseCheckEntity> checkin;
    public float fat; // 燃脂记录

    /**
     * Non-static inner class, as is FoodEntity, so every instance keeps a reference to its
     * enclosing object.
     */
    public class BaseCheckEntity {
        public String _id;
        public int type;
        /*
        1 完成课程
        2 饮食打卡
        3 社区发帖
        4 社区回帖
        5 进行训练
         */
        public String time; // 发生时间
        public String name; // 操作名称
        public String url; // 操作连接
        public String icon; // 图标链接
        public String content; // 描述
        public String image; // 图片链接
        public String meal; // 饮食类型
        public List<FoodEntity> foods; // 食物详情
        public float calorie; // 卡路里
        public int feedback; // 训练反馈意见
        /*
        游客    0
        1       困难
        2       有效
        3       太简单
         */
        public GetShareInfo share;
        public String minute; // 训练时长(分钟)
        public String updateTime; // 更新时间

        public class FoodEntity {
            /**
             * name : 蛋白
             * count : 1勺子
             * calorie : 30
             */

            public String name;
            public String count;
            public float calorie;
        }
    }
}
