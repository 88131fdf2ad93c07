/*
 * A Gson-mapped, parcelable chat message with four string fields: creation time, content, sender
 * name and role type. Each field keeps the value exactly as the JSON gives it, and none is parsed
 * into another type.
 */
package com.fensatro.hdclass.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageBean implements Parcelable{

    @SerializedName("createTime")
    public String createTime;

    @SerializedName("content")
    public String content;

    @SerializedName("userName")
    public String userName;

    @SerializedName("roleType")
    public String roleType;

    public MessageBean() {

    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them. If that order
     * differs, values land in the wrong fields without any error, since every field is a string.
     */
    protected MessageBean(Parcel in) {
        createTime = in.readString();
        content = in.readString();
        userName = in.readString();
        roleType = in.readString();
    }

    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createTime);
        dest.writeString(content);
        dest.writeString(userName);
        dest.writeString(roleType);
    }
}
