package com.fensatro.hdclass.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StudentInfoBean implements Parcelable {

    @SerializedName("token")
    public String token;

    @SerializedName("studentId")
    public String studentId;

    @SerializedName("studentName")
    public String studentName;

    @SerializedName("headImg")
    public String headImg;

    @SerializedName("idCard")
    public String idCard;

    @SerializedName("schoolId")
    public String schoolId;

    @SerializedName("schoolName")
    public String schoolName;

    @SerializedName("gradeId")
    public String gradeId;

    @SerializedName("gradeName")
    public String gradeName;

    @SerializedName("classId")
    public String classId;

    @SerializedName("className")
    public String className;

    @SerializedName("gender")
    public String gender;

    public StudentInfoBean() {

    }

    /**
     * Read order must match writeToParcel exactly, token through gender, twelve strings. Dropping
     * studentId on this side only would put studentName's value into studentId and shift every
     * later field.
     */
    protected StudentInfoBean(Parcel in) {
        token = in.readString();
        studentId = in.readString();
        studentName = in.readString();
        headImg = in.readString();
        idCard = in.readString();
        schoolId = in.readString();
        schoolName = in.readString();
        gradeId = in.readString();
        gradeName = in.readString();
        classId = in.readString();
        className = in.readString();
        gender = in.readString();
    }

    public static final Creator<StudentInfoBean> CREATOR = new Creator<StudentInfoBean>() {
        @Override
        public StudentInfoBean createFromParcel(Parcel in) {
            return new StudentInfoBean(in);
        }

        @Override
        public StudentInfoBean[] newArray(int size) {
            return new StudentInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields come back as null after the round trip.
        dest.writeString(token);
        dest.writeString(studentId);
        dest.writeString(studentName);
        dest.writeString(headImg);
        dest.writeString(idCard);
        dest.writeString(schoolId);
        dest.writeString(schoolName);
        dest.writeString(gradeId);
        dest.writeString(gradeName);
        dest.writeString(classId);
        dest.writeString(className);
        dest.writeString(gender);
    }
}
