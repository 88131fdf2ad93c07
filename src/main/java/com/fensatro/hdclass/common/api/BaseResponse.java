/*
 * Holds the two fields that every cloud reply shares. They are filled by Gson through the
 * SerializedName keys, by parse() for hand-written deserializers, or from a Parcel. isSuccess and
 * its alias isAvailable compare result with 1, and isTokenExpired compares it with 2. Any reply
 * can be wrapped in an ApiException that carries it.
 */
package com.fensatro.hdclass.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The fields every reply of the cloud service carries: "result" (1 success, 2 token expired,
 * anything else a failure) and "msg".
 */
public class BaseResponse implements ApiResponse, Parcelable {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_TOKEN_EXPIRED = 2;

    /**
     * Stays 0 when a reply lacks it, and 0 counts as neither success nor token expiry.
     */
    @SerializedName("result")
    public int result;

    @SerializedName("msg")
    public String msg;

    public BaseResponse() {
    }

    protected BaseResponse(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
    }

    /**
     * Reads the base fields from a reply; for deserializers that build the rest themselves.
     */
    public void parse(JsonElement json) {
        if (json != null && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // A missing or JSON-null key leaves the field as it was, so on a fresh object result
            // stays 0 and msg stays null; a value that is not a number makes getAsInt throw.
            if (object.has("result") && !object.get("result").isJsonNull()) {
                result = object.get("result").getAsInt();
            }
            if (object.has("msg") && !object.get("msg").isJsonNull()) {
                msg = object.get("msg").getAsString();
            }
        }
    }

    @Override
    public boolean isSuccess() {
        return result == RESULT_SUCCESS;
    }

    public boolean isTokenExpired() {
        return result == RESULT_TOKEN_EXPIRED;
    }

    public boolean hasMsg() {
        return msg != null && msg.length() > 0;
    }

    public boolean isAvailable() {
        return isSuccess();
    }

    /**
     * Builds a new exception on every call, with msg as its message; nothing checks for failure
     * first, so callers test isSuccess before using it.
     */
    @Override
    public ApiException getException() {
        return new ApiException(this);
    }

    @Override
    public ApiException getApiException() {
        return getException();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor, an int and then a string; a subclass that adds
     * fields must write them after these and read them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
    }

    public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel source) {
            return new BaseResponse(source);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };
}
