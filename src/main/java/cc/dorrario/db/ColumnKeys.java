/*
 * Holds the SQL column names used in query clauses, each computed once when the interface is
 * initialized by passing the entity field name through Sugar's NamingHelper, so the names follow
 * the same conversion the ORM applies to fields.
 */
package cc.dorrario.db;

import com.orm.util.NamingHelper;

/**
 * Column names for query clauses. Every key is passed through NamingHelper.toSQLNameDefault rather than used as a bare
 * literal.
 */
public interface ColumnKeys {
	String identifyColumn=NamingHelper.toSQLNameDefault("identify");
	String idColumn=NamingHelper.toSQLNameDefault("id");
	String flagColumn=NamingHelper.toSQLNameDefault("flag");
	String isExtraPlanColumn=NamingHelper.toSQLNameDefault("isExtraPlan");
	String dayPlanIdColumn=NamingHelper.toSQLNameDefault("dayPlanId");
	String dateColumn=NamingHelper.toSQLNameDefault("date");
	String isExamColumn=NamingHelper.toSQLNameDefault("isExam");
	String startTimeColumn=NamingHelper.toSQLNameDefault("startTime");
	String validateTrainColumn=NamingHelper.toSQLNameDefault("validateTrain");
	String needUploadColumn=NamingHelper.toSQLNameDefault("needUpload");
	/**
	 * Built from the same input as isExamColumn, so both constants hold the same string.
	 */
	String isExamAliasColumn=NamingHelper.toSQLNameDefault("isExam");
	String conversationIdColumn=NamingHelper.toSQLNameDefault("conversationId");
	String memberIdColumn=NamingHelper.toSQLNameDefault("memberId");
	String leanConversationColumn=NamingHelper.toSQLNameDefault("leanConversation");
}
