/*
 * The student app's Application class, which keeps a process-wide API client and the logged-in
 * student's info in static fields. onCreate sets up the file URI provider, the user agent and the
 * API client, then installs a global RxJava error handler. setUserInfo writes the info through to
 * UserSession storage. getUserInfo reloads it from there lazily whenever the cached copy is null.
 */
package com.fensatro.hdclass.student;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.fensatro.hdclass.common.BaseApplication;
import com.fensatro.hdclass.common.util.FileUriProvider;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.fensatro.hdclass.student.api.ApiClient;
import com.fensatro.hdclass.student.clazz.ApiErrors;
import com.fensatro.hdclass.student.data.CloudSettings;
import com.fensatro.hdclass.student.data.UserSession;

import io.reactivex.functions.Consumer;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

public class App extends BaseApplication {

    private static StudentInfoBean userInfo;
    private static ApiClient apiClient;

    /**
     * Each call builds a new client from the address that CloudSettings returns at that moment and
     * replaces the shared one.
     */
    public static void initApiClient(Context context) {
        apiClient = ApiClient.create(CloudSettings.getCloudServiceAddress(context));
    }

    /**
     * A null info clears the stored user, and any other value is saved. In both cases the cache is
     * updated, so after clearing, the next getUserInfo reads from storage again.
     */
    public static void setUserInfo(StudentInfoBean info) {

        if (info == null) {
            UserSession.clearUser(appContext);
        } else {
            UserSession.saveUser(appContext, info);
        }

        userInfo = info;
    }

    public static StudentInfoBean getUserInfo() {
        if (userInfo == null) {
            userInfo = UserSession.getStoredUser(appContext);
        }

        return userInfo;
    }

    /**
     * null until initApiClient has run, which onCreate does.
     */
    public static ApiClient getApiClient() {
        return apiClient;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        FileUriProvider.init("com.fensatro.hdclass.student");

        ApiErrors.initUserAgent(this);
        // The client is built before the error handler is installed, so it exists before any
        // RxJava error can reach ApiErrors.
        initApiClient(this);
        // Every uncaught error is logged, but only UndeliverableException errors are forwarded,
        // and only their cause, which may be null.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {

                Logger.d("rxjava throwable: " + e);
                Logger.d("rxjava throwable cause: " + e.getCause());

                if (e instanceof UndeliverableException) {
                    Throwable t = e.getCause();

                    ApiErrors.handleError(App.this, t);
                }

            }
        });
    }
}
