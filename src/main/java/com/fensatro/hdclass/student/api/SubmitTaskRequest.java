/*
 * JSON sent as the multipart "userData" part of submitTask. The urls argument from
 * ApiClient.submitTask is stored as urlIdList and sent as one string under that key, next to the
 * task, answer, student and answer-type values.
 */
package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

public class SubmitTaskRequest {
    @SerializedName("taskId")
    public final String taskId;

    @SerializedName("answerId")
    public final String answerId;

    @SerializedName("studentId")
    public final String studentId;

    @SerializedName("answerType")
    public final String answerType;

    @SerializedName("urlIdList")
    public final String urlIdList;

    public SubmitTaskRequest(String taskId, String answerId, String
            studentId, String answerType, String urlIdList) {
        this.taskId = taskId;
        this.answerId = answerId;
        this.studentId = studentId;
        this.answerType = answerType;
        this.urlIdList = urlIdList;
    }
}
