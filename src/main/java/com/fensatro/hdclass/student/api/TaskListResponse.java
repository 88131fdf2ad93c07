/*
 * Task-list result: Gson fills taskList from "taskList" next to the base response fields. The
 * class is Parcelable; writeToParcel writes the base fields, then the list with writeTypedList,
 * which the Parcel constructor reads back through Homework.CREATOR.
 */
package com.fensatro.hdclass.student.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensatro.hdclass.common.api.BaseResponse;
import com.fensatro.hdclass.student.bean.Homework;

import java.util.ArrayList;

public class TaskListResponse extends BaseResponse {

    @SerializedName("taskList")
    public ArrayList<Homework> taskList;

    public TaskListResponse() {
    }

    protected TaskListResponse(Parcel in) {
        super(in);
        // A list written as null is recreated as null, so code using taskList must handle null
        // both after parsing and after unparceling.
        this.taskList = in.createTypedArrayList(Homework.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.taskList);
    }

    public static final Parcelable.Creator<TaskListResponse> CREATOR = new Parcelable
            .Creator<TaskListResponse>() {
        @Override
        public TaskListResponse createFromParcel(Parcel source) {
            return new TaskListResponse(source);
        }

        @Override
        public TaskListResponse[] newArray(int size) {
            return new TaskListResponse[size];
        }
    };
}
