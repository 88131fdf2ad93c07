/*
 * Message-list result: Gson fills msgList from "msgList" next to the base response fields. The
 * class is Parcelable so it can be passed between Android components, and the parcel carries the
 * base fields first, then the list.
 */
package com.fensatro.hdclass.student.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensatro.hdclass.common.api.BaseResponse;
import com.fensatro.hdclass.student.bean.MessageBean;

import java.util.ArrayList;

public class MsgListResponse extends BaseResponse {

    @SerializedName("msgList")
    public ArrayList<MessageBean> msgList;

    public MsgListResponse() {
    }

    protected MsgListResponse(Parcel in) {
        super(in);
        // createTypedArrayList returns null when a null list was written, so msgList can be null
        // after unparceling as well as after parsing.
        this.msgList = in.createTypedArrayList(MessageBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.msgList);
    }

    public static final Parcelable.Creator<MsgListResponse> CREATOR = new Parcelable
            .Creator<MsgListResponse>() {
        @Override
        public MsgListResponse createFromParcel(Parcel source) {
            return new MsgListResponse(source);
        }

        @Override
        public MsgListResponse[] newArray(int size) {
            return new MsgListResponse[size];
        }
    };
}
