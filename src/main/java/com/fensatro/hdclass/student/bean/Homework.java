package com.fensatro.hdclass.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the homework list (taskList of taskIndex). Keys as in TaskDetailResponse.
 */
public class Homework implements Parcelable {
    @SerializedName("answerId")
    public String answerId;

    @SerializedName("subjectName")
    public String subjectName;

    @SerializedName("teacherName")
    public String teacherName;

    @SerializedName("answerType")
    public String answerType;

    @SerializedName("createTime")
    public String createTime;

    @SerializedName("tsTatus")
    public String status;

    @SerializedName("result")
    public String result;

    @SerializedName("isBack")
    public String isBack;

    @SerializedName("lastTime")
    public String lastTime;

    protected Homework(Parcel in) {
        answerId = in.readString();
        subjectName = in.readString();
        teacherName = in.readString();
        answerType = in.readString();
        createTime = in.readString();
        status = in.readString();
        result = in.readString();
        isBack = in.readString();
        lastTime = in.readString();
    }

    public static final Creator<Homework> CREATOR = new Creator<Homework>() {
        @Override
        public Homework createFromParcel(Parcel in) {
            return new Homework(in);
        }

        @Override
        public Homework[] newArray(int size) {
            return new Homework[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerId);
        dest.writeString(subjectName);
        dest.writeString(teacherName);
        dest.writeString(answerType);
        dest.writeString(createTime);
        dest.writeString(status);
        dest.writeString(result);
        dest.writeString(isBack);
        dest.writeString(lastTime);
    }
}
