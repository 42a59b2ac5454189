package cc.dorrario.db;

import com.c.c.d_2;

/**
 * Column names for query clauses. Every key is passed through d_2.b rather than used as a bare
 * literal.
 */
public interface ColumnKeys {
	String identifyColumn=d_2.b("identify");
	String idColumn=d_2.b("id");
	String flagColumn=d_2.b("flag");
	String isExtraPlanColumn=d_2.b("isExtraPlan");
	String dayPlanIdColumn=d_2.b("dayPlanId");
	String dateColumn=d_2.b("date");
	String isExamColumn=d_2.b("isExam");
	String startTimeColumn=d_2.b("startTime");
	String validateTrainColumn=d_2.b("validateTrain");
	String needUploadColumn=d_2.b("needUpload");
	/**
	 * This is built from the same input as isExamColumn, so both constants name one column.
	 */
	String isExamAliasColumn=d_2.b("isExam");
	String conversationIdColumn=d_2.b("conversationId");
	String memberIdColumn=d_2.b("memberId");
	String leanConversationColumn=d_2.b("leanConversation");
}
