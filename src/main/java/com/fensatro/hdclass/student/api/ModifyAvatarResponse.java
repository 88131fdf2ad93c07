package com.fensatro.hdclass.student.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensatro.hdclass.common.api.BaseResponse;

/**
 * Response of modifyAvatar. data is the new avatar's URL.
 */
public class ModifyAvatarResponse extends BaseResponse {
    @SerializedName("data")
    public String data;

    public ModifyAvatarResponse() {
    }

    protected ModifyAvatarResponse(Parcel in) {
        super(in);
        this.data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.data);
    }

    public static final Parcelable.Creator<ModifyAvatarResponse> CREATOR = new Parcelable
            .Creator<ModifyAvatarResponse>() {
        @Override
        public ModifyAvatarResponse createFromParcel(Parcel source) {
            return new ModifyAvatarResponse(source);
        }

        @Override
        public ModifyAvatarResponse[] newArray(int size) {
            return new ModifyAvatarResponse[size];
        }
    };
}
