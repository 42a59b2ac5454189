package cc.dorrario.net.module.response;

/**
 * Holds a single eid, the same kind of id as GetConversation.MembersEntity.eid.
 */
public class GetCsEid {
    public String eid; // 客服环信 ID
}
