package com.fensatro.hdclass.student.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fensatro.hdclass.common.util.StringUtils;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.bean.StudentInfoBean;
import com.google.gson.Gson;

/**
 * The signed-in student, kept as JSON in preferences, and the last user name. Signing out, or
 * asking for the current user while none is stored, opens sign-in.
 */
public class UserSession {
    private static final String PREFS = "pref_hdclass_user";
    private static final String KEY_USER = "pref_key_user";
    private static final String KEY_USER_NAME = "pref_key_user_name";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, StudentInfoBean user) {
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void clearUser(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    public static StudentInfoBean getStoredUser(Context context) {
        return parseUser(prefs(context).getString(KEY_USER, null));
    }

    /**
     * As SignInActivity.start does, but by name, so that the session (and App with it) does not
     * need every screen that sign-in leads to in order to build.
     */
    private static void openSignIn(Context context) {
        context.startActivity(new Intent().setClassName(context, "com.fensatro.hdclass.student.ui.account.SignInActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static StudentInfoBean getCurrentUser(Context context) {
        StudentInfoBean user = App.getUserInfo();
        if (user == null) {
            openSignIn(context);
        }
        return user;
    }

    public static void signOut(Context context) {
        App.setUserInfo(null);
        openSignIn(context);
    }

    /**
     * The student's fields stand at the top level of the JSON.
     */
    public static StudentInfoBean parseUser(String json) {
        return json == null ? null : new Gson().fromJson(json, StudentInfoBean.class);
    }

    public static boolean isValidUser(StudentInfoBean user) {
        return user != null && !StringUtils.isBlank(user.token) && !StringUtils.isBlank(user.studentId);
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(KEY_USER_NAME, null);
    }

    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString(KEY_USER_NAME, userName).apply();
    }
}
