package cc.dorrario.db.entity;

/**
 * The daily training reminder: on or off, and the hour and minute it fires. The first row is the
 * one in use.
 */
public class Push extends LeanEntity {

	public Push() {
	}

	private boolean status;
	private int hour;
	private int minute;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}
}
