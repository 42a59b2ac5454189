package cc.dorrario.net.module.response;

import java.io.Serializable;

/**
 * Plan report returned for a posted profile. It is handed on whole in a Bundle.
 */
public class GetReport implements Serializable {
}
