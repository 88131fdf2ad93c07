/*
 * Carries one homework's last message between screens as a Parcelable. All five fields are plain
 * strings, so role, time and count are neither checked nor parsed here. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them: name, role, time, content,
 * count.
 */
package com.fensatro.hdclass.common.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The last message of a homework as MessageFragment shows it: sender name, sender role
 * ("0" student, "1" teacher), time in milliseconds as text, content and message count.
 */
public class HomeworkMessage implements Parcelable {

    public String name;
    public String role;
    /**
     * To format it, pass it through Long.parseLong and then DateUtils.format(long, pattern); for
     * example "1500000000000" becomes 1500000000000L, while null or empty text makes parseLong
     * throw.
     */
    public String time;
    public String content;
    public String count;

    public HomeworkMessage(String name, String role, String time, String content, String count) {
        this.name = name;
        this.role = role;
        this.time = time;
        this.content = content;
        this.count = count;
    }

    protected HomeworkMessage(Parcel in) {
        this.name = in.readString();
        this.role = in.readString();
        this.time = in.readString();
        this.content = in.readString();
        this.count = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.role);
        dest.writeString(this.time);
        dest.writeString(this.content);
        dest.writeString(this.count);
    }

    public static final Creator<HomeworkMessage> CREATOR = new Creator<HomeworkMessage>() {
        @Override
        public HomeworkMessage createFromParcel(Parcel source) {
            return new HomeworkMessage(source);
        }

        @Override
        public HomeworkMessage[] newArray(int size) {
            return new HomeworkMessage[size];
        }
    };
}
