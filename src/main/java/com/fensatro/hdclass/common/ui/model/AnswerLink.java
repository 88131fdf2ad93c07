/*
 * Holds one answer link, answerUrl and urlId, which Gson fills from JSON fields of the same names
 * and which can be passed through Parcels.
 */
package com.fensatro.hdclass.common.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnswerLink implements Parcelable {
    @SerializedName("answerUrl")
    public String answerUrl;
    @SerializedName("urlId")
    public String urlId;

    /**
     * Gson can use this to build instances before filling the fields.
     */
    public AnswerLink() {
    }


    /**
     * The fields are read in the same order writeToParcel writes them: answerUrl, then urlId.
     */
    protected AnswerLink(Parcel in) {
        answerUrl = in.readString();
        urlId = in.readString();
    }

    public static final Creator<AnswerLink> CREATOR = new Creator<AnswerLink>() {
        @Override
        public AnswerLink createFromParcel(Parcel in) {
            return new AnswerLink(in);
        }

        @Override
        public AnswerLink[] newArray(int size) {
            return new AnswerLink[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answerUrl);
        dest.writeString(urlId);
    }
}
