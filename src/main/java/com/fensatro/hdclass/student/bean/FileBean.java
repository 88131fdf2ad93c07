/*
 * A Gson-mapped, parcelable holder for one file URL, read from the JSON key datatUrl into dataUrl.
 */
package com.fensatro.hdclass.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileBean implements Parcelable{
    @SerializedName("datatUrl")
    public String dataUrl;

    public FileBean() {

    }

    /**
     * Reads the single string that writeToParcel writes, and a null written there comes back as
     * null.
     */
    protected FileBean(Parcel in) {
        dataUrl = in.readString();
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataUrl);
    }
}
