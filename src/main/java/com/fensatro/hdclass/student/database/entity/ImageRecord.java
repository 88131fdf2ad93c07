package com.fensatro.hdclass.student.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of note: one notebook picture (image and thumbnail file paths) in a category.
 */
public class ImageRecord implements Parcelable {
    private int id;
    private String name;
    private String picUrl;
    private String thumbnailUrl;
    private int categoryId;
    private String categoryName;
    private int type;

    public ImageRecord(int id, String name, String picUrl, String thumbnailUrl, int categoryId,
                       String categoryName, int type) {
        this.id = id;
        this.name = name;
        this.picUrl = picUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.type = type;
    }

    public ImageRecord(String name, String picUrl, String thumbnailUrl) {
        this(0, name, picUrl, thumbnailUrl, 0, null, 0);
    }

    public ImageRecord(String name, String picUrl, String thumbnailUrl, NoteCategory category) {
        this(0, name, picUrl, thumbnailUrl, category.getId(), category.getName(), category.getType());
    }

    protected ImageRecord(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readInt(),
                in.readString(), in.readInt());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(picUrl);
        dest.writeString(thumbnailUrl);
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(type);
    }

    public static final Creator<ImageRecord> CREATOR = new Creator<ImageRecord>() {
        @Override
        public ImageRecord createFromParcel(Parcel in) {
            return new ImageRecord(in);
        }

        @Override
        public ImageRecord[] newArray(int size) {
            return new ImageRecord[size];
        }
    };
}
