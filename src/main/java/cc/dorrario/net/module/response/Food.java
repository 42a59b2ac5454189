/*
 * Plain public fields for one diet card, which can travel in an Intent or Bundle as a Parcelable.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them. Adding
 * or moving a field means changing both in step, or every later field is read wrong.
 */
package cc.dorrario.net.module.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The diet card of one plan day.
 */
public class Food implements Parcelable {

    public String name;
    public int status; // 下标, 对应 str_food_status
    public String btnTitle;
    public boolean btnDisabled;
    public String btnAction;
    public String trainId;
    public String detail;

    public Food() {
    }

    protected Food(Parcel in) {
        name = in.readString();
        status = in.readInt();
        btnTitle = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        btnDisabled = in.readByte() != 0;
        btnAction = in.readString();
        trainId = in.readString();
        detail = in.readString();
    }

    public static final Creator<Food> CREATOR = new Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel in) {
            return new Food(in);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeString(btnTitle);
        dest.writeByte((byte) (btnDisabled ? 1 : 0));
        dest.writeString(btnAction);
        dest.writeString(trainId);
        dest.writeString(detail);
    }
}
