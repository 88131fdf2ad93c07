/*
 * Holds the login name and password that ApiClient.login sends as the JSON body, under keys
 * matching the field names.
 */
package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("loginName")
    public final String loginName;
    @SerializedName("password")
    public final String password;

    public LoginRequest(String loginName, String password) {
        this.loginName = loginName;
        this.password = password;
    }
}
