/*
 * Request body built from a Profile together with a skipExam flag. Its only constructor copies
 * each value through a Profile getter, so a Profile must be supplied. Two values change name on
 * the way: rest habits land in reset and job lands in work, and a field-based serializer emits
 * these field names, not Profile's. Positions, bad habits, injuries and reset hold whatever list
 * objects the Profile getters return. Every field also has a plain getter and setter.
 */
package cc.dorrario.net.module.request;

import cc.dorrario.db.entity.Position;
import cc.dorrario.db.entity.Profile;

import java.util.List;

public class PostProfile {

    private double height;
    private int weight;
    private int history;
    private double shape;
    private int target;
    private int intensity;
    private List<Position> positions;
    private List<Integer> badHabits;
    private List<Integer> injuries;
    private List<Integer> reset;
    private int work;
    private boolean skipExam;

    public boolean isSkipExam() {
        return skipExam;
    }

    public void setSkipExam(boolean skipExam) {
        this.skipExam = skipExam;
    }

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

    public List<Integer> getBadHabits() {
        return badHabits;
    }

    public void setBadHabits(List<Integer> badHabits) {
        this.badHabits = badHabits;
    }

    public List<Position> getPositions() {
        return positions;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    public List<Integer> getInjuries() {
        return injuries;
    }

    public void setInjuries(List<Integer> injuries) {
        this.injuries = injuries;
    }

    public List<Integer> getReset() {
        return reset;
    }

    public void setReset(List<Integer> reset) {
        this.reset = reset;
    }

    public int getWork() {
        return work;
    }

    public void setWork(int work) {
        this.work = work;
    }

    /**
     * Reading the first getter throws NullPointerException when profile is null; skipExam is taken
     * from the argument, not from the Profile.
     */
    public PostProfile(Profile profile, boolean skipExam) {
        this.height = profile.getHeight();
        this.weight = profile.getWeight();
        this.history = profile.getHistory();
        this.shape = profile.getShape();
        this.target = profile.getTarget();
        this.intensity = profile.getIntensity();
        this.positions = profile.getPositions();
        this.badHabits = profile.getBadHabits();
        this.injuries = profile.getInjuries();
        // Rest habits are stored under the name reset.
        this.reset = profile.getRestHabits();
        // The job value is stored under the name work.
        this.work = profile.getJob();
        this.skipExam=skipExam;
    }
}
