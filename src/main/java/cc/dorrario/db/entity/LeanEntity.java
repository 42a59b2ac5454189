package cc.dorrario.db.entity;

import com.c.d_2;
import com.google.gson.annotations.SerializedName;

public abstract class LeanEntity extends d_2 {
	public static final Long NO_ID = null;

	/**
	 * Gson reads and writes identify under the JSON name _id.
	 */
	@SerializedName("_id")
	protected String identify;

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

}
