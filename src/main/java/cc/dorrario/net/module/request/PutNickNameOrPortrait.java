/*
 * Request body that carries a portrait and a name.
 */
package cc.dorrario.net.module.request;

public class PutNickNameOrPortrait {

    public String portrait;
    public String name;

}
