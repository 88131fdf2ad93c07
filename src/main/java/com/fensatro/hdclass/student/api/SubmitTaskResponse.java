/*
 * Result of submitting a task: Gson fills parentSign and dataList next to the base response
 * fields. The class is Parcelable, writing the base fields first, then parentSign, then the list.
 */
package com.fensatro.hdclass.student.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensatro.hdclass.common.api.BaseResponse;
import com.fensatro.hdclass.student.bean.FileBean;

import java.util.ArrayList;

public class SubmitTaskResponse extends BaseResponse {
    @SerializedName("parentSign")
    public String parentSign;

    @SerializedName("dataList")
    public ArrayList<FileBean> dataList;


    public SubmitTaskResponse() {
    }

    /**
     * Unlike the typed-list responses, dataList is rebuilt as a new ArrayList that readList fills
     * using FileBean's class loader. This matches writeList in writeToParcel, so changing one side
     * means changing the other.
     */
    protected SubmitTaskResponse(Parcel in) {
        super(in);
        this.parentSign = in.readString();
        this.dataList = new ArrayList<>();
        in.readList(this.dataList, FileBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.parentSign);
        dest.writeList(this.dataList);
    }

    public static final Parcelable.Creator<SubmitTaskResponse> CREATOR = new Parcelable
            .Creator<SubmitTaskResponse>() {
        @Override
        public SubmitTaskResponse createFromParcel(Parcel source) {
            return new SubmitTaskResponse(source);
        }

        @Override
        public SubmitTaskResponse[] newArray(int size) {
            return new SubmitTaskResponse[size];
        }
    };
}
