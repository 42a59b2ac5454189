/*
 * Request body that carries one code string.
 */
package cc.dorrario.net.module.request;

public class QRCode {
    public String code;

}
