/*
 * Holds a day's plan fields, mostly behind read-only accessors, with setters for the date,
 * completion, start time, feedback and the extra-plan flag. The section getters and getExtraPlan
 * fill their field on first use and keep the result, so later calls return the same list or plan
 * without asking PlanRepository again. A value that is already set from parsed data is returned as
 * is. getActionLog builds a fresh list from the three section getters on every call.
 */
package cc.dorrario.db.entity;

import cc.dorrario.download.PlanRepository;

import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day's training plan as PlanData brings it and as it is stored. The three action-log lists
 * and the extra plan are not table columns: a plan read back from the table loads them from the
 * stored action logs (by its id and section flags) and the extra plan by its date.
 */
public class DayPlan extends LeanEntity {

	public DayPlan() {
	}

	private int date;
	private String name;
	private String detail;
	private int type;
	/**
	 * Milliseconds.
	 */
	private int targetTime;
	private float targetCalorie;
	private int intensity;
	private boolean finish;
	private boolean validateTrain;
	private Date startTime;
	private int feedback;
	private String btnTitle;
	private boolean btnDisabled;
	private String btnAction;
	private String trainId;
	private boolean isExtraPlan;
	@Ignore
	private List<ActionLog> warmUp;
	@Ignore
	private List<ActionLog> train;
	@Ignore
	private List<ActionLog> stretch;
	@Ignore
	private DayPlan extraPlan;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public int getType() {
		return type;
	}

	public int getTargetTime() {
		return targetTime;
	}

	public float getTargetCalorie() {
		return targetCalorie;
	}

	public int getIntensity() {
		return intensity;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public void setValidateTrain(boolean validateTrain) {
		this.validateTrain = validateTrain;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public int getFeedback() {
		return feedback;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}

	public String getBtnTitle() {
		return btnTitle;
	}

	public boolean isBtnDisabled() {
		return btnDisabled;
	}

	public String getBtnAction() {
		return btnAction;
	}

	public String getTrainId() {
		return trainId;
	}

	public void setIsExtraPlan(boolean isExtraPlan) {
		this.isExtraPlan = isExtraPlan;
	}

	public List<ActionLog> getWarmUp() {
		// An unsaved plan (null id) never queries and returns whatever was parsed, possibly null.
		// A null from the repository is not kept, so the next call queries again.
		if (warmUp == null && getId() != null) {
			// The extra-plan flag goes to the repository together with the id to choose which
			// stored logs belong to this plan.
			warmUp = PlanRepository.getInstance().getWarmUpLogs(getId(), isExtraPlan);
		}
		return warmUp;
	}

	public List<ActionLog> getTrain() {
		if (train == null && getId() != null) {
			train = PlanRepository.getInstance().getTrainLogs(getId(), isExtraPlan);
		}
		return train;
	}

	public List<ActionLog> getStretch() {
		if (stretch == null && getId() != null) {
			stretch = PlanRepository.getInstance().getStretchLogs(getId(), isExtraPlan);
		}
		return stretch;
	}

	/**
	 * Warm-up, train and stretch logs in that order.
	 */
	public List<ActionLog> getActionLog() {
		// The list is new on each call, so a caller can change it without touching the cached
		// sections. A missing section adds nothing, so an unsaved plan with no parsed logs gives
		// an empty list.
		List<ActionLog> logs = new ArrayList<>();
		if (getWarmUp() != null) logs.addAll(getWarmUp());
		if (getTrain() != null) logs.addAll(getTrain());
		if (getStretch() != null) logs.addAll(getStretch());
		return logs;
	}

	public DayPlan getExtraPlan() {
		// An extra plan never looks up a further extra plan, and the lookup goes by date alone,
		// not by id.
		if (extraPlan == null && !isExtraPlan && getId() != null) {
			extraPlan = PlanRepository.getInstance().findExtraDayPlan(date);
		}
		return extraPlan;
	}
}
