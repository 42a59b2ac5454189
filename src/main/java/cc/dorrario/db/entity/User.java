package cc.dorrario.db.entity;

import cc.dorrario.net.module.request.PutPush;

import com.orm.dsl.Ignore;

import java.util.List;

/**
 * The signed-in user as GET users returns it, stored as the first row of its table. sns and push
 * are read from the JSON but are not table columns.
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
		return sns;
	}

	public void setSns(List<Integer> sns) {
		this.sns = sns;
	}

	public PutPush getPush() {
		return push;
	}
}
