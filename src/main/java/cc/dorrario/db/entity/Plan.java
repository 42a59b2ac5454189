/*
 * Holds one day's entry: a date int, a DayPlan, a Food and a status. Fields are public, so direct
 * access and the accessors reach the same values; it is not a Sugar record.
 */
package cc.dorrario.db.entity;

import cc.dorrario.net.module.response.Food;

public class Plan {
	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public DayPlan getTrain() {
		return train;
	}

	public void setTrain(DayPlan train) {
		this.train = train;
	}

	public Food getFood() {
		return food;
	}

	public void setFood(Food food) {
		this.food = food;
	}

	public int date;
	public DayPlan train;
	public Food food;
	public int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
