package cc.dorrario.db.entity;

import com.orm.dsl.Ignore;

import java.util.List;

/**
 * The guide answers that PostProfile sends. The lists are not table columns.
 */
public class Profile extends LeanEntity {

	public Profile() {
	}

	private double height;
	private int weight;
	private int history;
	private double shape;
	private int target;
	private int intensity;
	private int job;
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

	public int getWeight() {
		return weight;
	}

	public int getHistory() {
		return history;
	}

	public double getShape() {
		return shape;
	}

	public int getTarget() {
		return target;
	}

	public int getIntensity() {
		return intensity;
	}

	public int getJob() {
		return job;
	}

	public List<Position> getPositions() {
		return positions;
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
}
