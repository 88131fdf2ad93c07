package com.fensatro.hdclass.common.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HomeworkAnswer implements Parcelable {
    public String answerId;
    public ArrayList<AnswerLink> answerLinks;
    public String authorName;
    public String submitTime;
    public String remark;

    /**
     * The read order must mirror writeToParcel exactly: answerId, answerLinks, authorName,
     * submitTime, remark. A null answerLinks is written as null and comes back as null.
     */
    protected HomeworkAnswer(Parcel in) {
        answerId = in.readString();
        answerLinks = in.createTypedArrayList(AnswerLink.CREATOR);
        authorName = in.readString();
        submitTime = in.readString();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerId);
        dest.writeTypedList(answerLinks);
        dest.writeString(authorName);
        dest.writeString(submitTime);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HomeworkAnswer> CREATOR = new Creator<HomeworkAnswer>() {
        @Override
        public HomeworkAnswer createFromParcel(Parcel in) {
            return new HomeworkAnswer(in);
        }

        @Override
        public HomeworkAnswer[] newArray(int size) {
            return new HomeworkAnswer[size];
        }
    };

    /**
     * The list reference is kept as given, so later changes to the caller's list show up in this
     * answer.
     */
    public HomeworkAnswer(String answerId, ArrayList<AnswerLink> answerLinks, String authorName, String submitTime, String remark) {
        this.answerId = answerId;
        this.answerLinks = answerLinks;
        this.authorName = authorName;
        this.submitTime = submitTime;
        this.remark = remark;
    }
}
