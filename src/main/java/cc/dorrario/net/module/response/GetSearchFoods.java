package cc.dorrario.net.module.response;

public class GetSearchFoods {

    /**
     * _id : 111111111111111111111111
     * name : 蛤蜊
     * detail : 88卡路里 / 1份
     */

    public String _id;
    public String name;
    /**
     * detail is display text that combines calories and unit, such as "88卡路里 / 1份".
     */
    public String detail;
}
