/*
 * Carries the body for the change-password call; Gson writes the two passwords under the short
 * keys "oldPwd" and "newPwd".
 */
package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {
    @SerializedName("userId")
    public final String userId;
    @SerializedName("oldPwd")
    public final String oldPassword;
    @SerializedName("newPwd")
    public final String newPassword;

    /**
     * Values are stored as given, with no check for null or for equal old and new passwords.
     */
    public ChangePasswordRequest(String userId, String oldPassword, String
            newPassword) {
        this.userId = userId;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
