/*
 * Request body holding a single period flag.
 */
package cc.dorrario.net.module.request;

public class PutPeriod {

public boolean isPeriod;

}
