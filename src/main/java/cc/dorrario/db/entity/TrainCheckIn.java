package cc.dorrario.db.entity;

import cc.dorrario.net.module.request.TrainCheckInfo;

/**
 * 训练打卡对象
 * 
 */
@SuppressWarnings("serial")
public class TrainCheckIn extends LeanEntity {

	public TrainCheckIn() {
	}

	/**
	 * checkInfo must be non-null. Only _id, trainTime, feedback and type are filled here; _id goes
	 * to the identify field inherited from LeanEntity, which Gson maps to _id.
	 */
	public TrainCheckIn(TrainCheckInfo checkInfo) {
		this.identify = checkInfo._id;
		this.trainTime = checkInfo.trainTime;
		this.feedback = checkInfo.feedback;
		this.type = checkInfo.type;
	}

	private int trainTime;
	private int feedback;
	private int type;

	public String get_id() {
		return identify;
	}

	public void set_id(String _id) {
		this.identify = _id;
	}

	public int getTrainTime() {
		return trainTime;
	}

	public void setTrainTime(int trainTime) {
		this.trainTime = trainTime;
	}

	public int getFeedback() {
		return feedback;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
