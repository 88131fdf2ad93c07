package com.fensatro.hdclass.student.database.entity;

import android.os.Parcel;

/**
 * A row of wquestion: one wrong-question picture in a ResourceTag, in the shape of ImageRecord
 * (its category is the tag).
 */
public class NotebookRecord extends ImageRecord {

    public NotebookRecord(int id, String name, String picUrl, String thumbnailUrl, int tagId,
                          String tagName, int type) {
        super(id, name, picUrl, thumbnailUrl, tagId, tagName, type);
    }

    public NotebookRecord(String name, String picUrl, String thumbnailUrl, ResourceTag tag) {
        super(name, picUrl, thumbnailUrl, tag);
    }

    protected NotebookRecord(Parcel in) {
        super(in);
    }

    public void setTagId(int tagId) {
        setCategoryId(tagId);
    }

    public void setTagName(String tagName) {
        setCategoryName(tagName);
    }

    public static final Creator<NotebookRecord> CREATOR = new Creator<NotebookRecord>() {
        @Override
        public NotebookRecord createFromParcel(Parcel in) {
            return new NotebookRecord(in);
        }

        @Override
        public NotebookRecord[] newArray(int size) {
            return new NotebookRecord[size];
        }
    };
}
