/*
 * Request body adding stretch, train and warm-up action logs to an existing day plan.
 */
package cc.dorrario.net.module.request;

import cc.dorrario.db.entity.ActionLog;

import java.util.List;

public class PostExtraPractice {

    public String dayPlanId;
    public List<ActionLog> stretch;
    public List<ActionLog> train;
    public List<ActionLog> warmUp;
}
