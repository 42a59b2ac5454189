/*
 * Response for training check-in text; feedback is a boxed Integer, so it may be null.
 */
package cc.dorrario.net.module.response;

public class GetTrainCheckIn {

    public String name;
    public String time;
    public String btnTitle;
    public String alert;
    public Integer feedback;
}
