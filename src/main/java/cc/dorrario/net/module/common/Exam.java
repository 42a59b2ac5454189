/*
 * Parcelable training item that holds one exam's settings (name, sigma, gender, position, level,
 * length, action id, targets) along with progress recorded while it runs (count, break time,
 * finished, feedback, flags). writeToParcel and the Parcel constructor carry only the twelve
 * settings fields, so a copy built from a parcel starts its progress at defaults. getAction looks
 * up the matching Action row on first use and caches it in actionObj. Flags form a bitmask:
 * setFlag replaces it, addFlag ORs bits in, and hasFlag tests them.
 */
package cc.dorrario.net.module.common;

import android.os.Parcel;
import android.os.Parcelable;

import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.db.ColumnKeys;
import cc.dorrario.db.entity.Action;

import com.orm.query.Condition;
import com.orm.query.Select;

public class Exam implements Parcelable, TrainingItem {
    /**
     * Rebuilds instances through the protected Parcel constructor, so the read order there decides
     * what each field receives.
     */
    public static final Creator<Exam> CREATOR = new Creator<Exam>() {
        @Override
        public Exam createFromParcel(Parcel in) {
            return new Exam(in);
        }

        @Override
        public Exam[] newArray(int size) {
            return new Exam[size];
        }
    };
    private String name;
    private double sigma;
    private int gender;
    private int position;//有关的位置
    private int detailPosition;//细小的位置
    private int level;//等级
    private float length;//长度
    private boolean isExam;//是否考试
    private String action;
    /**
     * Cached Action, filled by getAction or setAction and never written to a parcel.
     */
    private Action actionObj;
    private int targetCount;
    private int targetBreakTime;
    private int targetGroup;
    private boolean finish;
    /**
     * Bitmask that setFlag, addFlag and hasFlag work on.
     */
    private int flag;
    private int count;
    private int breakTime;
    private int feedback;
    private boolean hasFeedback;


    public Exam() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
     * added at the same place in the other; isExam comes back true for any nonzero byte.
     */
    protected Exam(Parcel in) {
        name = in.readString();
        sigma = in.readDouble();
        gender = in.readInt();
        position = in.readInt();
        detailPosition = in.readInt();
        level = in.readInt();
        length = in.readFloat();
        isExam = in.readByte() != 0;
        action = in.readString();
        targetCount = in.readInt();
        targetBreakTime = in.readInt();
        targetGroup = in.readInt();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSigma(double sigma) {
        this.sigma = sigma;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDetailPosition(int detailPosition) {
        this.detailPosition = detailPosition;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Takes an int but stores a float; getLength casts back with truncation toward zero, so a
     * stored 2.7 would report 2.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public void setIsExam(boolean isExam) {
        this.isExam = isExam;
    }

    public void setActionId(String action) {
        this.action = action;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public String getName() {
        return name;
    }

    public double getSigma() {
        return sigma;
    }

    public int getGender() {
        return gender;
    }

    public int getPosition() {
        return position;
    }

    public int getDetailPosition() {
        return detailPosition;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int getLength() {
        return (int) length;
    }

    public boolean isIsExam() {
        return isExam;
    }

    public String getActionId() {
        return action;
    }

    @Override
    public Action getAction() {
        // When the query yields null, actionObj stays null and the database lookup runs again on
        // the next call.
        if (actionObj == null) {
            // lazily look up the action whose id column matches this exam's action id
            actionObj = (Action) Select.from(Action.class)
                    .where(Condition.prop(ColumnKeys.identifyColumn).eq((Object) this.action))
                    .first();
        }
        return actionObj;
    }

    /**
     * Replaces only the cached object and leaves the action id string unchanged, so getActionId
     * and getAction can then refer to different actions.
     */
    public void setAction(Action action) {
        actionObj = action;
    }

    @Override
    public boolean isFinished() {
        return finish;
    }

    @Override
    public void setFinished(boolean b) {
        finish = b;
    }

    @Override
    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public int getFeedback() {
        return feedback;
    }

    @Override
    public int getBreakTime() {
        return breakTime;
    }

    @Override
    public int getTargetBreakTime() {
        return targetBreakTime;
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
    public void setBreakTime(int breakTime) {
        this.breakTime = breakTime;
    }

    @Override
    public int getGroup() {
        // Reports group 0 in every case; the stored targetGroup is read through getTargetGroup
        // instead.
        return 0;
    }

    public boolean hasFeedback() {
        return hasFeedback;
    }

    public void setHasFeedback(boolean b) {
        hasFeedback = b;
    }

    public int getTargetGroup() {
        return targetGroup;
    }

    @Override
    public int getTargetCount() {
        return targetCount;
    }


    @Override
    public boolean hasFlag(int flag) {
        // True only when every bit of the argument is set, e.g. stored 0b0110 with query 0b0100
        // gives true, with query 0b0101 gives false; a query of 0 is always true.
        return (this.flag & flag) == flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void addFlag(int flag) {
        this.flag |= flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twelve fields in a fixed order; count, breakTime, finish, flag, feedback,
        // hasFeedback and actionObj are left out.
        dest.writeString(name);
        dest.writeDouble(sigma);
        dest.writeInt(gender);
        dest.writeInt(position);
        dest.writeInt(detailPosition);
        dest.writeInt(level);
        dest.writeFloat(length);
        dest.writeByte((byte) (isExam ? 1 : 0));
        dest.writeString(action);
        dest.writeInt(targetCount);
        dest.writeInt(targetBreakTime);
        dest.writeInt(targetGroup);
    }

}
