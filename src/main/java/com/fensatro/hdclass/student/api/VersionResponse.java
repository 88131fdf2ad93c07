/*
 * Update-check result: Gson fills the server's version number, a force flag, an address and a
 * remark next to the base fields. Callers use isUpdateRequired with the installed version and
 * isForced for the flag. The class is Parcelable, writing the base fields, then versionNum,
 * forceFlag, address and remark in that order.
 */
package com.fensatro.hdclass.student.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fensatro.hdclass.common.api.BaseResponse;
import com.fensatro.hdclass.common.util.StringUtils;

public class VersionResponse extends BaseResponse {
    @SerializedName("vnum")
    public String versionNum;

    /**
     * Kept private and read only through isForced.
     */
    @SerializedName("force")
    private String forceFlag;

    @SerializedName("inaddress")
    public String address;

    @SerializedName("reMark")
    public String remark;

    public VersionResponse() {
    }

    protected VersionResponse(Parcel in) {
        super(in);
        this.versionNum = in.readString();
        this.forceFlag = in.readString();
        this.address = in.readString();
        this.remark = in.readString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    // Compares the server's version number against the installed app's version.
    public boolean isUpdateRequired(String installedVersion) {
        // False when versionNum is null or empty. Otherwise the result rests on compareVersions
        // placing installedVersion below versionNum.
        return !StringUtils.isEmpty(versionNum) && StringUtils
                .compareVersions(installedVersion, versionNum) < 0;
    }

    /**
     * Requires forceFlag to hold an integer string. "1" gives true and "0" gives false, while null
     * or non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public boolean isForced() {
        return Integer.parseInt(forceFlag) > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.versionNum);
        dest.writeString(this.forceFlag);
        dest.writeString(this.address);
        dest.writeString(this.remark);
    }

    public static final Parcelable.Creator<VersionResponse> CREATOR = new Parcelable
            .Creator<VersionResponse>() {
        @Override
        public VersionResponse createFromParcel(Parcel source) {
            return new VersionResponse(source);
        }

        @Override
        public VersionResponse[] newArray(int size) {
            return new VersionResponse[size];
        }
    };
}
