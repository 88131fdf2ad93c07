/*
 * Body for sending an answer message; the answer id is serialized under "answerID" with capitals,
 * unlike the "answerId" key in MsgIndexRequest and SubmitTaskRequest.
 */
package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

public class SendAnswerRequest {
    @SerializedName("answerID")
    public final String answerId;
    @SerializedName("studentId")
    public final String studentId;
    @SerializedName("content")
    public final String content;

    public SendAnswerRequest(String answerId, String studentId, String content) {
        this.answerId = answerId;
        this.studentId = studentId;
        this.content = content;
    }
}
