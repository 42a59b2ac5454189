/*
 * Share content (title, text, link and image) that can be passed between Android components as a
 * Parcelable. writeToParcel writes the five strings in a fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR calls that constructor to rebuild an instance.
 */
package cc.dorrario.net.module.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GetShareInfo implements Parcelable {

    public String _id;
    public String title; // 分享标题
    public String content; // 分享内容
    public String url; // 分享链接
    public String img; // 分享图片

    public GetShareInfo() {
    }

    /**
     * Reads must match writeToParcel's order exactly; a new field has to be added at the same
     * position in both.
     */
    protected GetShareInfo(Parcel in) {
        _id = in.readString();
        title = in.readString();
        content = in.readString();
        url = in.readString();
        img = in.readString();
    }

    public static final Creator<GetShareInfo> CREATOR = new Creator<GetShareInfo>() {
        @Override
        public GetShareInfo createFromParcel(Parcel in) {
            return new GetShareInfo(in);
        }

        @Override
        public GetShareInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable array creation
            // expects.
            return new GetShareInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(img);
    }
}
