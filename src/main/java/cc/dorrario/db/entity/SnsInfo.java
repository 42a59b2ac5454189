/*
 * Carries a social login's open id, access token, name, portrait, type and channel; both
 * constructors also attach the result of Device.getInstance().
 */
package cc.dorrario.db.entity;

import cc.dorrario.net.module.request.Device;

public class SnsInfo {

	public String openId;
	public String accessToken;
	public String name;
	public String portrait;
	public int type;
	public String channel;
	public Device device;

	/**
	 * Leaves every other field null or 0.
	 */
	public SnsInfo() {
		device = Device.getInstance();
	}

	public SnsInfo(String openId, String accessToken, String name,
			String portrait, int type, String channel) {
		device = Device.getInstance();
		this.openId = openId;
		this.accessToken = accessToken;
		this.name = name;
		this.portrait = portrait;
		this.type = type;
		this.channel = channel;
	}
}
