/*
 * Body for the student-info call, carrying only the studentId under the key "studentId".
 */
package com.fensatro.hdclass.student.api;

import com.google.gson.annotations.SerializedName;

public class StudentInfoRequest {
    @SerializedName("studentId")
    public final String studentId;

    public StudentInfoRequest(String studentId) {
        this.studentId = studentId;
    }
}
