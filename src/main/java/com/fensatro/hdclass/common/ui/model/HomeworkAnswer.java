/*
 * Holds one homework answer, passed as a Parcelable fragment argument. answerType, isBack and
 * remark are string codes that AnswerContainerFragment compares, and signature is an image source
 * loaded there.
 */
package com.fensatro.hdclass.common.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HomeworkAnswer implements Parcelable {
    /**
     * AnswerContainerFragment uses this code to pick the child fragment.
     */
    public String answerType;
    public ArrayList<AnswerLink> answerLinks;
    public String signature;
    /**
     * AnswerContainerFragment compares this only when remark is not "1"; "0" lets the signature
     * load.
     */
    public String isBack;
    public String remark;

    /**
     * The read order must mirror writeToParcel exactly: answerType, answerLinks, signature,
     * isBack, remark. A null answerLinks is written as null and comes back as null.
     */
    protected HomeworkAnswer(Parcel in) {
        answerType = in.readString();
        answerLinks = in.createTypedArrayList(AnswerLink.CREATOR);
        signature = in.readString();
        isBack = in.readString();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerType);
        dest.writeTypedList(answerLinks);
        dest.writeString(signature);
        dest.writeString(isBack);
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
     * Fields are stored exactly as given, with no checks. The codes must be set before the object
     * reaches AnswerContainerFragment.
     */
    public HomeworkAnswer(String answerType, ArrayList<AnswerLink> answerLinks, String signature, String isBack, String remark) {
        this.answerType = answerType;
        this.answerLinks = answerLinks;
        this.signature = signature;
        this.isBack = isBack;
        this.remark = remark;
    }
}
