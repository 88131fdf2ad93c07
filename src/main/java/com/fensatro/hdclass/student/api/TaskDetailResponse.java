/*
 * Detailed view of one task for a student, as returned by the task-detail call. Gson fills the
 * class, subject, teacher, answer state, last-message summary and two lists from the keys in the
 * annotations. Every scalar is kept as a String exactly as the server sends it. The class is
 * Parcelable; writeToParcel and the Parcel constructor walk the same sequence of base fields, then
 * nineteen strings, then contentList and answerList.
 */
package com.fensatro.hdclass.student.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensatro.hdclass.common.api.BaseResponse;
import com.fensatro.hdclass.common.ui.model.AnswerLink;
import com.fensatro.hdclass.student.bean.ImageBean;

import java.util.ArrayList;

public class TaskDetailResponse extends BaseResponse {

    @SerializedName("classId")
    public String classId;

    @SerializedName("className")
    public String className;

    @SerializedName("subjectId")
    public String subjectId;

    @SerializedName("subjectName")
    public String subjectName;

    @SerializedName("teacherId")
    public String teacherId;

    @SerializedName("teacherName")
    public String teacherName;

    @SerializedName("answerType")
    public String answerType;

    @SerializedName("createTime")
    public String createTime;

    @SerializedName("answerId")
    public String answerId;

    /**
     * The JSON key is "tsTatus", the same key TaskIndexRequest sends its status under. The field
     * can be renamed, but the annotation value must stay.
     */
    @SerializedName("tsTatus")
    public String status;

    @SerializedName("isRead")
    public String isRead;

    @SerializedName("isBack")
    public String isBack;

    @SerializedName("signature")
    public String signature;

    @SerializedName("lastTime")
    public String lastTime;

    @SerializedName("msgCount")
    public String msgCount;

    @SerializedName("lastMsg")
    public String lastMsg;

    @SerializedName("lastMsgTime")
    public String lastMsgTime;

    @SerializedName("lastMsgName")
    public String lastMsgName;

    @SerializedName("lastMsgRole")
    public String lastMsgRole;

    @SerializedName("contentList")
    public ArrayList<ImageBean> contentList;

    @SerializedName("answerList")
    public ArrayList<AnswerLink> answerList;

    public TaskDetailResponse() {
    }

    /**
     * Reads in the exact order writeToParcel writes. A new field must be inserted at the same
     * position in both methods, or every later value shifts into the wrong field.
     */
    protected TaskDetailResponse(Parcel in) {
        super(in);
        this.classId = in.readString();
        this.className = in.readString();
        this.subjectId = in.readString();
        this.subjectName = in.readString();
        this.teacherId = in.readString();
        this.teacherName = in.readString();
        this.answerType = in.readString();
        this.createTime = in.readString();
        this.answerId = in.readString();
        this.status = in.readString();
        this.isRead = in.readString();
        this.isBack = in.readString();
        this.signature = in.readString();
        this.lastTime = in.readString();
        this.msgCount = in.readString();
        this.lastMsg = in.readString();
        this.lastMsgTime = in.readString();
        this.lastMsgName = in.readString();
        this.lastMsgRole = in.readString();
        // A list written as null comes back as null, so contentList and answerList can be null
        // here, just as they can after Gson parsing when the keys are missing.
        this.contentList = in.createTypedArrayList(ImageBean.CREATOR);
        this.answerList = in.createTypedArrayList(AnswerLink.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so that BaseResponse's Parcel constructor, reached through
        // super(in), reads its part before this class reads its own.
        super.writeToParcel(dest, flags);
        dest.writeString(this.classId);
        dest.writeString(this.className);
        dest.writeString(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeString(this.teacherId);
        dest.writeString(this.teacherName);
        dest.writeString(this.answerType);
        dest.writeString(this.createTime);
        dest.writeString(this.answerId);
        dest.writeString(this.status);
        dest.writeString(this.isRead);
        dest.writeString(this.isBack);
        dest.writeString(this.signature);
        dest.writeString(this.lastTime);
        dest.writeString(this.msgCount);
        dest.writeString(this.lastMsg);
        dest.writeString(this.lastMsgTime);
        dest.writeString(this.lastMsgName);
        dest.writeString(this.lastMsgRole);
        dest.writeTypedList(this.contentList);
        dest.writeTypedList(this.answerList);
    }

    /**
     * Used by Android to recreate a TaskDetailResponse from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<TaskDetailResponse> CREATOR = new Parcelable
            .Creator<TaskDetailResponse>() {
        @Override
        public TaskDetailResponse createFromParcel(Parcel source) {
            return new TaskDetailResponse(source);
        }

        @Override
        public TaskDetailResponse[] newArray(int size) {
            return new TaskDetailResponse[size];
        }
    };
}
