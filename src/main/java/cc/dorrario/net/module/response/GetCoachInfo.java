/*
 * Response holding a coach's name, portrait and description strings.
 */
package cc.dorrario.net.module.response;

public class GetCoachInfo {
    public String name; // 教练姓名
    public String portrait; // 教练头像
    public String description; // 教练描述
}
