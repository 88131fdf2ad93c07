/*
 * Login result: Gson fills token and studentId next to the base response fields. The class is
 * Parcelable; writeToParcel writes the base fields through super first, then token and studentId.
 * The Parcel constructor must keep that exact order, or values land in the wrong fields.
 */
package com.fensatro.hdclass.student.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensatro.hdclass.common.api.BaseResponse;

public class LoginResponse extends BaseResponse {
    @SerializedName("token")
    public String token;

    @SerializedName("studentId")
    public String studentId;

    public LoginResponse() {
    }

    protected LoginResponse(Parcel in) {
        super(in);
        this.token = in.readString();
        this.studentId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.token);
        dest.writeString(this.studentId);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable
            .Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel source) {
            return new LoginResponse(source);
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };
}
