/*
 * Records one action's progress in a day plan: an Action reference by identify string, actual and
 * target break time, count and group, and a bit set of flags. The Action is loaded lazily and
 * cached, so the string and the cache can drift apart when only one changes.
 */
package cc.dorrario.db.entity;

import cc.dorrario.db.ColumnKeys;
import cc.dorrario.training.presenter2.TrainingItem;

import com.orm.query.Condition;
import com.orm.query.Select;

@SuppressWarnings("serial")
public class ActionLog extends LeanEntity implements TrainingItem {
	public ActionLog() {
	}



	private String action;
	/**
	 * Marked transient so Java serialization skips it; the persisted link is the action string.
	 */
	private transient Action actionObj;
	private int position, flag;
	private int breakTime, count;
	private long dayPlanId;
	private boolean finish;
	
	/**
	 * ORs bits in without clearing others: flag 1 then addFlag(4) leaves 5.
	 */
	public void addFlag(int flag) {
		this.flag |= flag;
	}

	@Override
	public boolean hasFlag(int condition) {
		// True only when all bits of condition are set: with flag 5, hasFlag(4) is true and
		// hasFlag(6) false.
		return (flag & condition) == condition;
	}

	@Override
	public Action getAction() {
		// If no Action matches, the cache stays null and each later call queries again.
		if (actionObj == null) {
			// Lazily load the referenced action by its identify column
			actionObj = (Action) Select.from(Action.class)
					.where(Condition.prop(ColumnKeys.identifyColumn).eq((Object) action))
					.first();
			
		}
		return actionObj;
	}

	/**
	 * Sets only the cache, not the action string, so the stored reference is unchanged.
	 */
	public void setAction(Action action) {
		actionObj = action;
	}

	public String getActionId() {
		return action;
	}

	/**
	 * Leaves any cached Action in place, so getAction keeps returning the old one after the string
	 * changes.
	 */
	public void setActionId(String action) {
		this.action = action;
	}

	@Override
	public int getBreakTime() {
		return breakTime;
	}

	@Override
	public void setBreakTime(int breakTime) {
		this.breakTime = breakTime;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean isFinished() {
		return finish;
	}

	@Override
	public void setFinished(boolean isFinish) {
		this.finish = isFinish;
	}

	/**
	 * Stored under the column name groupIndex instead of the derived one.
	 */
	@com.orm.dsl.Column(name = "groupIndex")
	private int group;

	@Override
	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	private int targetBreakTime,targetCount;

	@Override
	public int getTargetBreakTime() {
		return targetBreakTime;
	}

	public void setTargetBreakTime(int targetBreakTime) {
		this.targetBreakTime = targetBreakTime;
	}

	@Override
	public int getTargetCount() {
		return targetCount;
	}

	public void setTargetCount(int targetCount) {
		this.targetCount = targetCount;
	}

	private float length;
	private int targetGroup;


	@Override
	public int getLength() {
		return (int) length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getTargetGroup() {
		return targetGroup;
	}

	public void setTargetGroup(int targetGroup) {
		this.targetGroup = targetGroup;
	}

	@Override
	public void setFeedback(int feedback) {

	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getDayPlanId() {
		return dayPlanId;
	}

	public void setDayPlanId(long dayPlanId) {
		this.dayPlanId = dayPlanId;
	}

	public int getFeedback() {
		return 0;
	}



	public Action getActionObj() {
		return actionObj;
	}



	public void setActionObj(Action actionObj) {
		this.actionObj = actionObj;
	}

	public void setFlag(int flag) {
		this.flag=flag;
	}
}
