/*
 * Parcelable carrying a check-in's id, training time, feedback and type. The Parcel constructor
 * reads the four fields in the same order writeToParcel writes them, so the two methods must
 * change together.
 */
package cc.dorrario.net.module.request;

import android.os.Parcel;
import android.os.Parcelable;

public class TrainCheckInfo implements Parcelable {
    public static final Creator<TrainCheckInfo> CREATOR = new Creator<TrainCheckInfo>() {
        @Override
        public TrainCheckInfo createFromParcel(Parcel in) {
            return new TrainCheckInfo(in);
        }

        @Override
        public TrainCheckInfo[] newArray(int size) {
            return new TrainCheckInfo[size];
        }
    };
    public String _id;
    public int trainTime;
    public int feedback;
    public int type;

    public TrainCheckInfo() {
    }

    /**
     * Reads _id first and then the three ints, matching the write order.
     */
    protected TrainCheckInfo(Parcel in) {
        _id = in.readString();
        trainTime = in.readInt();
        feedback = in.readInt();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeInt(trainTime);
        dest.writeInt(feedback);
        dest.writeInt(type);
    }
}
