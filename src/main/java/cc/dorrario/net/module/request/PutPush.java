/*
 * Request body for a push setting: on or off, plus an hour and minute.
 */
package cc.dorrario.net.module.request;

public class PutPush {

    public boolean on;
    public int hour;
    public int minute;
}
