/*
 * Persisted chat conversation with its name, type, portrait, silence and custom-info switches, and
 * lesson and coach ids. Members are not held in a field; getMemberList queries
 * LeanConversationMember rows whose leanConversation reference points back to this record.
 */
package cc.dorrario.db.entity;

import java.util.List;

@SuppressWarnings("serial")
public class LeanConversation extends LeanEntity {
	/**
	 * An identifier string kept apart from the inherited Sugar id and identify;
	 * ColumnKeys.conversationIdColumn is derived from this field name.
	 */
	private String conversationId;
	private String conversationName;
	private int conversationType;
	private String conversationPortrait;
	private boolean conversationSilent;
	private boolean conversationCanPostCustomInfo;
	private String conversationLessonId;
	private String conversationCoachId;
	private String conversationViceCoachId;

	/**
	 * Sugar instantiates rows through this no-argument constructor.
	 */
	public LeanConversation() {

	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getConversationName() {
		return conversationName;
	}

	public void setConversationName(String conversationName) {
		this.conversationName = conversationName;
	}

	public int getConversationType() {
		return conversationType;
	}

	public void setConversationType(int conversationType) {
		this.conversationType = conversationType;
	}

	public String getConversationPortrait() {
		return conversationPortrait;
	}

	public void setConversationPortrait(String conversationPortrait) {
		this.conversationPortrait = conversationPortrait;
	}

	public boolean isConversationSilent() {
		return conversationSilent;
	}

	public void setConversationSilent(boolean conversationSilent) {
		this.conversationSilent = conversationSilent;
	}

	public boolean isConversationCanPostCustomInfo() {
		return conversationCanPostCustomInfo;
	}

	public void setConversationCanPostCustomInfo(
			boolean conversationCanPostCustomInfo) {
		this.conversationCanPostCustomInfo = conversationCanPostCustomInfo;
	}

	public String getConversationLessonId() {
		return conversationLessonId;
	}

	public void setConversationLessonId(String conversationLessonId) {
		this.conversationLessonId = conversationLessonId;
	}

	public String getConversationCoachId() {
		return conversationCoachId;
	}

	public void setConversationCoachId(String conversationCoachId) {
		this.conversationCoachId = conversationCoachId;
	}

	public String getConversationViceCoachId() {
		return conversationViceCoachId;
	}

	public void setConversationViceCoachId(String conversationViceCoachId) {
		this.conversationViceCoachId = conversationViceCoachId;
	}
	/**
	 * Runs a fresh query on every call, matching the LEAN_CONVERSATION column against this
	 * record's Sugar id as text. Before the record is saved getId() is null, and String.valueOf
	 * turns it into the string "null", so the lookup uses that as its argument.
	 */
	public List<LeanConversationMember> getMemberList() {
		return LeanConversationMember.find(LeanConversationMember.class,
				"LEAN_CONVERSATION = ?",
				String.valueOf(getId()));
	}

}
