/*
 * Turns failures from ApiClient calls into user feedback. Server-reported errors arrive as
 * ApiException and are handled through their BaseResponse. An expired token clears the user info
 * and signs the user out; otherwise the server message, or a generic message, is shown as a toast.
 * Any other throwable is shown as a toast through errorMessageRes.
 */
package com.fensatro.hdclass.student.api;

import android.content.Context;

import com.fensatro.hdclass.common.api.ApiException;
import com.fensatro.hdclass.common.api.BaseResponse;
import com.fensatro.hdclass.common.util.ToastUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.data.UserSession;
import com.orhanobut.logger.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ApiErrorHandler {

    /**
     * Maps a non-API failure to a message. ConnectException means no network and
     * SocketTimeoutException means a timeout. NullPointerException or JsonParseException means a
     * data error. Anything else gets the generic failure.
     */
    private static int errorMessageRes(Throwable t) {
        return t instanceof ConnectException ?
                R.string.error_no_network_connection :
                t instanceof SocketTimeoutException ?
                        R.string.error_connection_timeout :
                        (t instanceof NullPointerException
                                || t instanceof com.google.gson.JsonParseException) ?
                                R.string.error_data_error :
                                R.string.error_request_failed;
    }

    /**
     * Returns null when the app holds no client, after signing the user out, so callers still need
     * a null check before using the result.
     */
    public static ApiClient getApiClient(Context context) {
        ApiClient apiClient = App.getApiClient();
        if (apiClient == null) {
            UserSession.signOut(context);
        }
        return apiClient;
    }

    public static void handleError(Context context, Throwable e) {
        // A missing context or throwable is ignored silently, with no toast and no sign-out.
        if (context == null || e == null) {
            return;
        }
        // ApiException is tested first, so a server-reported error never reaches the generic
        // mapping in errorMessageRes.
        if (e instanceof ApiException) {
            BaseResponse response = ((ApiException) e).response;
            Logger.d("error response result: " + response.result + ", msg: " +
                    response.msg);
            if (response.isTokenExpired()) {
                App.setUserInfo(null);
                UserSession.signOut(context);
            } else if (response.hasMsg()) {
                ToastUtils.makeToast(context, response.msg);
            } else {
                ToastUtils.makeToast(context, R.string.error_request_failed);
            }
        } else {
            ToastUtils.makeToast(context, errorMessageRes(e));
        }
    }

}
