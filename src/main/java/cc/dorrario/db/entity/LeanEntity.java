/*
 * Base for Sugar records adding an identify string, filled by Gson from the JSON key _id; NO_ID is
 * a null Long.
 */
package cc.dorrario.db.entity;

import com.orm.SugarRecord;
import com.google.gson.annotations.SerializedName;

public abstract class LeanEntity extends SugarRecord {
	public static final Long NO_ID = null;

	@SerializedName("_id")
	protected String identify;

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

}
