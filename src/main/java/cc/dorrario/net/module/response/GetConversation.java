/*
 * Maps a conversation received from the server into database entities. toConversationDB copies the
 * conversation's scalar fields into a new LeanConversation, and toMemberDB turns each member entry
 * into a LeanConversationMember tied to the conversation passed in. A caller can pass the first
 * method's result into the second so that every member row points at that conversation. The class
 * and its member type are Serializable.
 */
package cc.dorrario.net.module.response;

import cc.dorrario.db.entity.LeanConversation;
import cc.dorrario.db.entity.LeanConversationMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetConversation implements Serializable {
    public String id;
    public String coachId;
    public String viceCoachId;
    public int type; // 聊天类型
    public String name; // 课程名称
    public String portrait; // 课程头像
    public List<MembersEntity> members;
    public String lessonId;
    public boolean silent;
    public boolean canPostCustomInfo;


    /**
     * Builds a new entity on each call and copies only scalar fields; the members list is left for
     * toMemberDB.
     */
    public LeanConversation toConversationDB() {
        LeanConversation conversation = new LeanConversation();
        conversation.setConversationId(id);
        conversation.setConversationType(type);
        conversation.setConversationName(name);
        conversation.setConversationPortrait(portrait);
        conversation.setConversationSilent(silent);
        conversation.setConversationCanPostCustomInfo(canPostCustomInfo);
        conversation.setConversationLessonId(lessonId);
        conversation.setConversationCoachId(coachId);
        conversation.setConversationViceCoachId(viceCoachId);
        return conversation;
    }

    /**
     * Returns null rather than an empty list when members is null or empty, so callers must check
     * for null before iterating; otherwise the list keeps member order and every entry gets the
     * same conversation reference.
     */
    public List<LeanConversationMember> toMemberDB(LeanConversation conversation) {
        List<LeanConversationMember> memberDBs = null;
        if (members != null && members.size() > 0) {
            memberDBs = new ArrayList<>();
            for (MembersEntity member : members) {
                LeanConversationMember memberDB = new LeanConversationMember();
                // The member's _id becomes memberId, while eid is kept separately as memberEid.
                memberDB.setMemberId(member._id);
                memberDB.setMemberEid(member.eid);
                memberDB.setMemberType(member.type);
                memberDB.setMemberPortrait(member.portrait);
                memberDB.setMemberSmallPortrait(member.smallPortrait);
                memberDB.setMemberName(member.name);
                memberDB.setLeanConversation(conversation);
                memberDBs.add(memberDB);
            }
        }
        return memberDBs;
    }

    public static class MembersEntity implements Serializable {
        public String _id; // 用户 ID
        public String eid; // 环信 ID
        public String name; // 昵称
        public String portrait; // 头像链接
        public String smallPortrait; // 头像链接(小)
        public int type; // 用户类型
    }
}
