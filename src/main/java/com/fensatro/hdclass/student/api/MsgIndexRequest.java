/*
 * Body for the message-list call, built by ApiClient.msgIndex; all four values, including lastId
 * and count, go out as JSON strings exactly as passed.
 */
package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

public class MsgIndexRequest {
    @SerializedName("answerId")
    public final String answerId;

    @SerializedName("studentId")
    public final String studentId;

    @SerializedName("lastId")
    public final String lastId;

    @SerializedName("count")
    public final String count;

    public MsgIndexRequest(String answerId, String studentId, String lastId,
                           String count) {
        this.answerId = answerId;
        this.studentId = studentId;
        this.lastId = lastId;
        this.count = count;
    }
}
