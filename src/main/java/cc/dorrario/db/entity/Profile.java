/*
 * Stores the guide answers as plain fields, each with a getter and a setter and no checks. Only
 * the scalar fields are persisted. The four lists live only on the instance, so a Profile loaded
 * from the table has them null until they are set again.
 */
package cc.dorrario.db.entity;

import com.orm.dsl.Ignore;

import java.util.List;

/**
 * The guide answers that PostProfile sends. The lists are not table columns.
 */
public class Profile extends LeanEntity {

	public Profile() {
	}

	/**
	 * height and shape are doubles, while weight and the coded answers are ints. Values pass
	 * through unchanged.
	 */
	private double height;
	private int weight;
	private int history;
	private double shape;
	private int target;
	private int intensity;
	private int job;
	/**
	 * The list setters keep the caller's list itself, not a copy, so later changes to that list
	 * show through the getters.
	 */
	@Ignore
	private List<Position> positions;
	@Ignore
	private List<Integer> badHabits;
	@Ignore
	private List<Integer> injuries;
	@Ignore
	private List<Integer> restHabits;

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getHistory() {
		return history;
	}

	public void setHistory(int history) {
		this.history = history;
	}

	public double getShape() {
		return shape;
	}

	public void setShape(double shape) {
		this.shape = shape;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getIntensity() {
		return intensity;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public List<Position> getPositions() {
		return positions;
	}

	public void setPositions(List<Position> positions) {
		this.positions = positions;
	}

	public List<Integer> getBadHabits() {
		return badHabits;
	}

	public void setBadHabits(List<Integer> badHabits) {
		this.badHabits = badHabits;
	}

	public List<Integer> getInjuries() {
		return injuries;
	}

	public void setInjuries(List<Integer> injuries) {
		this.injuries = injuries;
	}

	public List<Integer> getRestHabits() {
		return restHabits;
	}

	public void setRestHabits(List<Integer> restHabits) {
		this.restHabits = restHabits;
	}
}
