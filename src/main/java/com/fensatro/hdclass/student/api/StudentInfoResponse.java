/*
 * Student-info result whose JSON is read by its own deserializer rather than by field-by-field
 * Gson mapping, since @JsonAdapter makes Gson use StudentInfoResponseDeserializer. It is
 * Parcelable like the other responses, writing the base fields and then info.
 */
package com.fensatro.hdclass.student.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;
import com.fensatro.hdclass.common.api.BaseResponse;
import com.fensatro.hdclass.student.data.UserSession;
import com.fensatro.hdclass.student.bean.StudentInfoBean;

import java.lang.reflect.Type;

@JsonAdapter(StudentInfoResponse.StudentInfoResponseDeserializer.class)
public class StudentInfoResponse extends BaseResponse {

    /**
     * Has no SerializedName: only the deserializer fills it, and it stays null when the response
     * is not a success.
     */
    public StudentInfoBean info;

    public StudentInfoResponse() {
    }

    protected StudentInfoResponse(Parcel in) {
        super(in);
        info = in.readParcelable(StudentInfoBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(info, 0);
    }

    public static final Parcelable.Creator<StudentInfoResponse> CREATOR = new Parcelable.Creator<StudentInfoResponse>() {
        @Override
        public StudentInfoResponse createFromParcel(Parcel source) {
            return new StudentInfoResponse(source);
        }

        @Override
        public StudentInfoResponse[] newArray(int size) {
            return new StudentInfoResponse[size];
        }
    };

    /**
     * Calls the inherited parse on the whole element first, so that isSuccess can be checked. Only
     * then does it pass the complete JSON text, not a nested object, to UserSession.parseUser. For
     * a failed response info stays null and the result still carries the base fields. typeOfT and
     * context are not used.
     */
    public static final class StudentInfoResponseDeserializer implements JsonDeserializer<StudentInfoResponse> {

        @Override
        public StudentInfoResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext
                context) {
            StudentInfoResponse response = new StudentInfoResponse();
            response.parse(json);
            if (response.isSuccess()) {
                response.info = UserSession.parseUser(json.toString());
            }
            return response;
        }
    }
}
