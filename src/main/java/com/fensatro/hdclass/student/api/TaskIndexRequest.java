/*
 * Body for the task-list call; the status value is sent under the key "tsTatus", and lastId and
 * count are passed through as strings without checks.
 */
package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

public class TaskIndexRequest {
    @SerializedName("studentId")
    public final String studentId;
    @SerializedName("lastId")
    public final String lastId;
    @SerializedName("count")
    public final String count;
    @SerializedName("tsTatus")
    public final String status;

    public TaskIndexRequest(String studentId, String lastId, String count, String
            status) {
        this.studentId = studentId;
        this.lastId = lastId;
        this.count = count;
        this.status = status;
    }

}
