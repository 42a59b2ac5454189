/*
 * Request body for a day plan, with its ids, date, feedback, start time and stretch, train and
 * warm-up action logs.
 */
package cc.dorrario.net.module.request;

import cc.dorrario.db.entity.ActionLog;

import java.util.Date;
import java.util.List;

public class PostDayPlan {

    public String _id;
    public String cid;
    public int date;
    public int feedback;
    public Date startTime;
    public List<ActionLog> stretch;
    public List<ActionLog> train;
    public List<ActionLog> warmUp;


}
