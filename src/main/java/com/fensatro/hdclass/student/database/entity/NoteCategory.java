package com.fensatro.hdclass.student.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of note_category: one notebook category of a user. Type 0 is the user's own, 1 the
 * teacher's.
 */
public class NoteCategory implements Parcelable {
    private int id;
    private String name;
    private String userId;
    private int type;

    public NoteCategory(int id, String name, String userId, int type) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.type = type;
    }

    public NoteCategory(String name, String userId, int type) {
        this(0, name, userId, type);
    }

    protected NoteCategory(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readInt());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeInt(type);
    }

    public static final Creator<NoteCategory> CREATOR = new Creator<NoteCategory>() {
        @Override
        public NoteCategory createFromParcel(Parcel in) {
            return new NoteCategory(in);
        }

        @Override
        public NoteCategory[] newArray(int size) {
            return new NoteCategory[size];
        }
    };
}
