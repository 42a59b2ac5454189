/*
 * Response with a title and a list of food types, each naming an image and descriptions.
 */
package cc.dorrario.net.module.response;

import java.util.List;

public class GetFoodInfo {
    public String title;
    public List<TypesEntity> types;

    public static class TypesEntity {
        public String name;
        public String img;
        public String descriptions;
    }
}
