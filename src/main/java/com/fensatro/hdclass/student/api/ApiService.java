/*
 * Declares the HTTP endpoints that Retrofit implements for ApiClient. Most calls POST a
 * Gson-serialized request object as the JSON body and carry the session token in a "token" header.
 * submitTask and modifyAvatar send multipart bodies instead, and downloadFile is a streaming GET.
 * Paths starting with "/" resolve from the host root, while paths without it are appended to the
 * base URL's path.
 */
package com.fensatro.hdclass.student.api;

import com.fensatro.hdclass.common.api.BaseResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import io.reactivex.Observable;

public interface ApiService {

    /**
     * Takes no body and no token header.
     */
    @POST("/Hdclass/Updata/SPadUp")
    Observable<VersionResponse> checkUpdate();

    @POST("Hdclass/Login/StudentLogin")
    Observable<LoginResponse> login(@Body LoginRequest request);

    @POST("/hdclass/Task/StudentDetail")
    Observable<TaskDetailResponse> taskDetail(@Header("token") String token,
                                          @Body TaskDetailRequest request);

    @POST("Hdclass/user/ModifyPwd")
    Observable<BaseResponse> modifyPassword(@Header("token") String token,
                                         @Body ChangePasswordRequest request);

    @POST("Hdclass/Task/StudentIndex")
    Observable<TaskListResponse> taskIndex(@Header("token") String token,
                                       @Body TaskIndexRequest request);

    /**
     * The userData part is converted to JSON by the Gson converter; each photoFiles key names its
     * own part.
     */
    @Multipart
    @POST("/Hdclass/Task/SubmitTask")
    Observable<SubmitTaskResponse> submitTask(@Header("token") String token,
                                                @Part("userData") SubmitTaskRequest
                                                        userData,
                                                @PartMap Map<String, RequestBody>
                                             photoFiles);

    @Multipart
    @POST("/Hdclass/user/ModifyAvatar")
    Observable<ModifyAvatarResponse> modifyAvatar(@Header("token") String token,
                                   @Part("userData") ModifyAvatarRequest userData,
                                   @Part MultipartBody.Part avatar);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);

    @POST("Hdclass/User/StudentInfo")
    Observable<StudentInfoResponse> studentInfo(@Header("token") String token,
                                            @Body StudentInfoRequest request);

    @POST("/Hdclass/Task/StudentSend")
    Observable<BaseResponse> sendAnswer(@Header("token") String token,
                                         @Body SendAnswerRequest request);

    @POST("/hdclass/task/StudentMsgIndex")
    Observable<MsgListResponse> msgIndex(@Header("token") String token,
                                           @Body MsgIndexRequest request);
}
