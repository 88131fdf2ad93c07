/*
 * Body for the task-detail call, built by ApiClient.taskDetail from the task id and the student
 * id.
 */
package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

public class TaskDetailRequest {
    @SerializedName("taskId")
    public final String taskId;
    @SerializedName("studentId")
    public final String studentId;

    public TaskDetailRequest(String taskId, String studentId) {
        this.taskId = taskId;
        this.studentId = studentId;
    }
}
