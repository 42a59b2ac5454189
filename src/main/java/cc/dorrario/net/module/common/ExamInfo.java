/*
 * Parcelable that groups a list of Exam items with a day plan id, an index and a finished flag.
 * The exam list goes through the parcel as a typed list, so each Exam carries only the settings
 * that Exam writes itself. Fields are public and also have plain getters and setters.
 */
package cc.dorrario.net.module.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ExamInfo implements Parcelable {
    public static final Creator<ExamInfo> CREATOR = new Creator<ExamInfo>() {
        @Override
        public ExamInfo createFromParcel(Parcel in) {
            return new ExamInfo(in);
        }

        @Override
        public ExamInfo[] newArray(int size) {
            return new ExamInfo[size];
        }
    };
    public int index;
    public String dayPlanId;
    public List<Exam> exam;
    public boolean finished;


    public ExamInfo() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; a null exam list is written as a -1
     * length and comes back as null from createTypedArrayList.
     */
    protected ExamInfo(Parcel in) {
        index = in.readInt();
        dayPlanId = in.readString();
        exam = in.createTypedArrayList(Exam.CREATOR);
        finished = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(dayPlanId);
        dest.writeTypedList(exam);
        dest.writeByte((byte) (finished ? 1 : 0));
    }

    public int getIndex() {
        return index;
    }

    public String getDayPlanId() {
        return dayPlanId;
    }

    public List<Exam> getExam() {
        return exam;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDayPlanId(String dayPlanId) {
        this.dayPlanId = dayPlanId;
    }

    public void setExam(List<Exam> exam) {
        this.exam = exam;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
