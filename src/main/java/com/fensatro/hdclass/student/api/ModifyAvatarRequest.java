package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

/**
 * JSON part "userData" of modifyAvatar.
 */
public class ModifyAvatarRequest {
    @SerializedName("userId")
    public final String userId;

    public ModifyAvatarRequest(String userId) {
        this.userId = userId;
    }
}
