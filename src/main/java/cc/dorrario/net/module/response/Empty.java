/*
 * Response type with no fields, so a reply maps to an object holding nothing.
 */
package cc.dorrario.net.module.response;

public class Empty {
}
