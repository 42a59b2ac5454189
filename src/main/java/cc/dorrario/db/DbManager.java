/*
 * Keeps one process-wide holder for the SQLite handle that Sugar ORM opens, and exposes
 * transaction calls on it. init must run first, because the transaction methods dereference the
 * static instance and throw NullPointerException otherwise; release drops the handle and shuts
 * Sugar down.
 */
package cc.dorrario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DbManager {
	private Context context;
	private SQLiteDatabase database;
	private static DbManager instance;

	private DbManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call after start or release builds the instance and opens the database. Later
	 * calls are ignored, even with another context.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new DbManager(context);
			com.orm.SugarContext.init(context);
			try {
				// getSugarDb is private in SugarContext, so it is fetched by reflection and made
				// accessible to reach the underlying database.
				java.lang.reflect.Method getSugarDb = com.orm.SugarContext.class.getDeclaredMethod("getSugarDb");
				getSugarDb.setAccessible(true);
				instance.database = ((com.orm.SugarDb) getSugarDb.invoke(com.orm.SugarContext.getSugarContext())).getDB();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void release() {
		if (instance != null) {
			instance.clearReferences();
			instance = null;
		}
		com.orm.SugarContext.terminate();
	}

	private void clearReferences() {
		this.database = null;
		this.context = null;
	}

	public static void beginTransaction() {
		instance.database.beginTransaction();
	}

	public static void markTransactionSuccessful() {
		instance.database.setTransactionSuccessful();
	}

	public static void endTransaction() {
		instance.database.endTransaction();
	}

	/**
	 * Matches rows where every bit of flag is set in key: flag 6 gives " <key> & 6=6 ", true only
	 * when bits 2 and 4 are both set; flag 0 matches every row.
	 */
	public static String buildFlagClause(String key, int flag) {
		return String.format(" %s & %d=%d ", key, flag, flag);
	}

}
