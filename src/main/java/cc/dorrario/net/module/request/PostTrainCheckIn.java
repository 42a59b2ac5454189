/*
 * Request body for a training check-in: text content, a day plan, shared ids, a type and a url.
 */
package cc.dorrario.net.module.request;

import java.util.ArrayList;

public class PostTrainCheckIn {

    public String content;
    public PostDayPlan dayPlan;
    public ArrayList<Integer> shared;
    public int type;

    public String url;
}
