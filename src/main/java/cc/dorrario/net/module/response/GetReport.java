package cc.dorrario.net.module.response;

import java.io.Serializable;
import java.util.List;

/**
 * Plan report returned for a posted profile. It is handed on whole in a Bundle.
 */
public class GetReport implements Serializable {
    public double bmi;
    public String target;
    public String intensity;
    public int allCount;
    public int weekCount;
    public int weekDays;
    public int dayMinutes;
    public List<String> positions;
    public boolean skipExam;
}
