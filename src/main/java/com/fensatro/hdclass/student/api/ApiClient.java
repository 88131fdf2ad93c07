/*
 * Builds a Retrofit-backed client for the student API and exposes one method per endpoint. The
 * static factory validates the base URL and normalizes its ending. The constructor builds an
 * OkHttp client with 20-second timeouts and a header-setting interceptor, then has Retrofit turn
 * ApiService into a live implementation using Gson for bodies and RxJava 2 Observables for
 * results. Each public method packs its arguments into a request object and passes it, with the
 * token header where required, to the matching ApiService call. Nothing goes over the network
 * until the returned Observable is subscribed.
 */
package com.fensatro.hdclass.student.api;

import com.fensatro.hdclass.common.api.BaseResponse;
import com.fensatro.hdclass.common.util.HttpInitializer;
import com.fensatro.hdclass.common.util.UrlValidator;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import io.reactivex.Observable;

public class ApiClient {
    /**
     * Retrofit-generated implementation of ApiService; built once in the constructor and shared by
     * every endpoint method.
     */
    private final ApiService service;
    @SuppressWarnings("FieldCanBeLocal")
    private final String baseUrl;

    /**
     * Private so instances only come from create, which has already checked the URL and ensured
     * the trailing slash.
     */
    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder().baseUrl(baseUrl).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).client
                (buildHttpClient()).build().create(ApiService.class);
    }

    /**
     * Returns null instead of throwing when UrlValidator rejects the URL, so callers must
     * null-check. A valid "host/api" is passed on as "host/api/", while "host/api/" is passed
     * unchanged.
     */
    public static ApiClient create(String baseUrl) {
        // Retrofit needs a base URL that ends in "/".
        return UrlValidator.isValidUrl(baseUrl) ? new ApiClient(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") : null;
    }

    private static OkHttpClient buildHttpClient() {
        // NONE means the logging interceptor records nothing; raise this level to see request and
        // response traffic.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
        final HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor().setLevel(logLevel);

        // The 20-second limits apply separately to connecting, reading and writing. A breach
        // surfaces as SocketTimeoutException, which ApiErrorHandler reports as a connection
        // timeout.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                               // Every request is sent with a JSON content type.
                               @Override
                               public Response intercept(Chain chain) throws IOException {
                                   Request request = chain.request();
                                   Request newRequest = request
                                           .newBuilder()
                                           .header("Content-Type","application/json; charset=UTF-8")
                                           .build();
                                   // Application interceptors run in the order they were added, so
                                   // the logging interceptor added after this one sees the request
                                   // with the replaced header.
                                   return chain.proceed(newRequest);
                               }
                           }
                ).addInterceptor(logInterceptor);
        // Runs after the timeouts and interceptors are set and before build, so whatever it
        // changes on the builder is part of the built client.
        HttpInitializer.init(clientBuilder);
        return clientBuilder.build();
    }

    public Observable<VersionResponse> checkUpdate() {
        return service.checkUpdate();
    }

    public Observable<LoginResponse> login(String loginName, String password) {
        return service.login(new LoginRequest(loginName, password));
    }

    public Observable<TaskDetailResponse> taskDetail(String token, String taskId, String studentId) {
        return service.taskDetail(token, new TaskDetailRequest(taskId, studentId));
    }

    public Observable<BaseResponse> modifyPassword(String token, String userId, String oldPassword,
                                        String newPassword) {
        return service.modifyPassword(token, new ChangePasswordRequest(userId, oldPassword,
                newPassword));
    }

    public Observable<TaskListResponse> taskIndex(String token, String studentId, String lastId,
                                              String count, String status) {
        return service.taskIndex(token, new TaskIndexRequest(studentId, lastId, count, status));
    }

    /**
     * urls goes into the JSON userData part as urlIdList, while each photoFiles entry becomes its
     * own multipart part named by its map key.
     */
    public Observable<SubmitTaskResponse> submitTask(String token, String taskId, String answerId,
                                                 String studentId, String answerType,
                                                 String urls, Map<String, RequestBody> photoFiles) {
        return service.submitTask(token, new SubmitTaskRequest(
                        taskId, answerId, studentId, answerType, urls),
                photoFiles);
    }

    public Observable<ModifyAvatarResponse> modifyAvatar(String token, String userId, MultipartBody.Part avatar) {
        return service.modifyAvatar(token, new ModifyAvatarRequest(userId), avatar);
    }

    /**
     * url is used as given and is not resolved against the base URL; see ApiService.downloadFile.
     */
    public Observable<ResponseBody> downloadFile(String url) {
        return service.downloadFile(url);
    }

    public Observable<StudentInfoResponse> studentInfo(String token, String studentId) {
        return service.studentInfo(token, new StudentInfoRequest(studentId));
    }

    public Observable<BaseResponse> sendAnswer(String token, String answerId, String studentId, String content) {
        return service.sendAnswer(token, new SendAnswerRequest(answerId, studentId, content));
    }

    public Observable<MsgListResponse> msgIndex(String token, String answerId, String studentId,
                                            String lastId, String count) {
        return service.msgIndex(token, new MsgIndexRequest(answerId, studentId, lastId, count));
    }
}
