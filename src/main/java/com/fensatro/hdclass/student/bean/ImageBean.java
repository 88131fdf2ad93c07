/*
 * A Gson-mapped, parcelable holder for one image URL, read from the JSON key imgUrl.
 */
package com.fensatro.hdclass.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageBean implements Parcelable{
    @SerializedName("imgUrl")
    public String imgUrl;

    public ImageBean() {
    }

    /**
     * Restores imgUrl from the single string that writeToParcel writes, so any added field must be
     * written and read in the same order in both methods.
     */
    protected ImageBean(Parcel in) {
        imgUrl = in.readString();
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
    }
}
