package cc.dorrario.db.entity;

import android.text.TextUtils;

import cc.dorrario.net.module.request.PutPush;

import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as GET users returns it, stored as the first row of its table. sns and push
 * are read from the JSON but are not table columns; sns is kept in the column snsIds.
 */
public class User extends LeanEntity {

	public User() {
	}

	private String name;
	private String portrait;
	private String phone;
	private int gender;
	private boolean inPeriod;
	private boolean isGuest;
	private boolean canUpdatePhone;
	@Ignore
	private List<Integer> sns;
	@Ignore
	private PutPush push;
	private String snsIds;

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getPhone() {
		return phone;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public boolean isInPeriod() {
		return inPeriod;
	}

	public void setInPeriod(boolean inPeriod) {
		this.inPeriod = inPeriod;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public boolean isCanUpdatePhone() {
		return canUpdatePhone;
	}

	public List<Integer> getSns() {
		if (sns == null && snsIds != null) {
			sns = new ArrayList<Integer>();
			for (String id : TextUtils.split(snsIds, ",")) {
				sns.add(Integer.valueOf(id));
			}
		}
		return sns;
	}

	public void setSns(List<Integer> sns) {
		this.sns = sns;
	}

	public PutPush getPush() {
		return push;
	}

	@Override
	public long save() {
		snsIds = sns == null ? null : TextUtils.join(",", sns);
		return super.save();
	}
}
