/*
 * Persisted member of a LeanConversation, with id, eid, type, name and two portrait strings,
 * linked to its conversation through the leanConversation field.
 */
package cc.dorrario.db.entity;

@SuppressWarnings("serial")
public class LeanConversationMember extends LeanEntity {
	/**
	 * Sugar saves this reference as the conversation's id in the LEAN_CONVERSATION column, which
	 * LeanConversation.getMemberList matches; an unsaved conversation has no id to store.
	 */
	private LeanConversation leanConversation;
	private String memberId;
	private String memberEid;
	private int memberType;
	private String memberPortrait;
	private String memberSmallPortrait;
	private String memberName;

	/**
	 * No-argument constructor Sugar needs to build rows; super() adds nothing beyond the implicit
	 * call.
	 */
	public LeanConversationMember() {
		super();
	}

	public LeanConversation getLeanConversation() {
		return leanConversation;
	}

	public void setLeanConversation(LeanConversation leanConversation) {
		this.leanConversation = leanConversation;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberEid() {
		return memberEid;
	}

	public void setMemberEid(String memberEid) {
		this.memberEid = memberEid;
	}

	public int getMemberType() {
		return memberType;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public String getMemberPortrait() {
		return memberPortrait;
	}

	public void setMemberPortrait(String memberPortrait) {
		this.memberPortrait = memberPortrait;
	}

	public String getMemberSmallPortrait() {
		return memberSmallPortrait;
	}

	public void setMemberSmallPortrait(String memberSmallPortrait) {
		this.memberSmallPortrait = memberSmallPortrait;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

}
