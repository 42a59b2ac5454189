package cc.dorrario.net.module.response;

import java.util.List;

public class GetModifyInfo {
    /**
     * name :  名称
     * options :  选项
     */

    public String name;
    public List<OptionsEntity> options;

    public static class OptionsEntity {
        /**
         * name : 选项名称
         * value :  存储值 ID
         * values :  表现值 ID
         * descriptions : 描述
         */

        public String name;
        /**
         * An option carries both value, one stored ID, and values, a list of display IDs. Keep
         * them apart when editing.
         */
        public int value;
        public List<Integer> values;
        public List<DescriptionsEntity> descriptions;

        public static class DescriptionsEntity {
            /**
             * title :  标题
             * detail :  内容
             */

            public String title;
            public String detail;
        }
    }
}
