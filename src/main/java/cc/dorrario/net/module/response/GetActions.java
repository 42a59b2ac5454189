/*
 * Response pairing a list of Action entities with a single hash string.
 */
package cc.dorrario.net.module.response;

import cc.dorrario.db.entity.Action;

import java.util.List;

public class GetActions {
    public String actionHash;
    public List<Action> actions;
}
