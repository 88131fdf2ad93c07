package com.fensatro.hdclass.student.database.entity;

import android.os.Parcel;

/**
 * A row of wq_category: one wrong-question category of a user, in the shape of NoteCategory. Type
 * 0 is the user's own, 1 the class's.
 */
public class ResourceTag extends NoteCategory {

    public ResourceTag(int id, String name, String userId, int type) {
        super(id, name, userId, type);
    }

    public ResourceTag(String name, String userId, int type) {
        super(name, userId, type);
    }

    protected ResourceTag(Parcel in) {
        super(in);
    }

    public static final Creator<ResourceTag> CREATOR = new Creator<ResourceTag>() {
        @Override
        public ResourceTag createFromParcel(Parcel in) {
            return new ResourceTag(in);
        }

        @Override
        public ResourceTag[] newArray(int size) {
            return new ResourceTag[size];
        }
    };
}
