package cc.dorrario.net.module.response;

/**
 * Body of the calls that only report success; no field of it is read.
 */
public class Status {
}
