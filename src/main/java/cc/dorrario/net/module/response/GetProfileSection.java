/*
 * Response with a list of name and value pairs, both kept as strings even when the value is
 * numeric.
 */
package cc.dorrario.net.module.response;

import java.util.List;

public class GetProfileSection {

    public List<SectionEntity> section;

    public class SectionEntity {
        /**
         * name : 备注
         * value : 0
         */
        public String name;
        public String value;
    }
}
