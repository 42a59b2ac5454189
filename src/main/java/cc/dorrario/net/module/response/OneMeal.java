/*
 * Holds one meal's calorie, protein, carbohydrate, rice, meal and vegetable amounts as doubles and
 * makes them Parcelable. The protected constructor reads the six values in the order writeToParcel
 * writes them, and CREATOR calls that constructor to rebuild an instance.
 */
package cc.dorrario.net.module.response;

import android.os.Parcel;
import android.os.Parcelable;

public class OneMeal implements Parcelable {

    public double calorie;
    public double protein;
    public double carbohydrate;
    public double rice;
    public double meal;
    public double vegetable;

    public OneMeal() {
    }

    /**
     * All six values are doubles and nothing tags them, so reading them out of order would swap
     * values without any error.
     */
    protected OneMeal(Parcel in) {
        calorie = in.readDouble();
        protein = in.readDouble();
        carbohydrate = in.readDouble();
        rice = in.readDouble();
        meal = in.readDouble();
        vegetable = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(calorie);
        dest.writeDouble(protein);
        dest.writeDouble(carbohydrate);
        dest.writeDouble(rice);
        dest.writeDouble(meal);
        dest.writeDouble(vegetable);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors or other special objects are written.
        return 0;
    }

    public static final Creator<OneMeal> CREATOR = new Creator<OneMeal>() {
        @Override
        public OneMeal createFromParcel(Parcel in) {
            return new OneMeal(in);
        }

        @Override
        public OneMeal[] newArray(int size) {
            return new OneMeal[size];
        }
    };
}
