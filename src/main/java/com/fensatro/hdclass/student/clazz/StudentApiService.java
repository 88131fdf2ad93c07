/*
 * Declares the student client's HTTP calls for Retrofit. Each method is a POST to a path relative
 * to the service base URL. It sends its request object as the body and the given string as the
 * Authorization header, and returns an RxJava Observable of the matching response type.
 */
package com.fensatro.hdclass.student.clazz;

import com.fensatro.hdclass.api.air.ArchiveOuterClass;
import com.fensatro.hdclass.api.air.Explain;
import com.fensatro.hdclass.api.air.StudentScreen;
import com.fensatro.hdclass.api.quiz.Handsup;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.api.quiz.Vote;
import com.fensatro.hdclass.api.user.GroupOuterClass;
import com.fensatro.hdclass.api.user.StudentInfo;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import io.reactivex.Observable;

/**
 * Nothing here adds credentials, so every caller has to pass the Authorization value on each call.
 */
public interface StudentApiService {

    /**
     * Paths have no leading slash, so they resolve against the base URL of the Retrofit instance
     * that creates this service rather than the host root.
     */
    @POST("air/archive/list")
    Observable<ArchiveOuterClass.GetArchiveListResp> listArchive(@Header("Authorization") String authorization, @Body ArchiveOuterClass.GetArchiveListReq request);

    @POST("air/explain/switchBoard")
    Observable<Explain.SwitchExplainBoardResp> switchExplainBoard(@Header("Authorization") String authorization, @Body Explain.SwitchExplainBoardReq request);

    @POST("air/uploadSnapshot")
    Observable<StudentScreen.UploadSnapshotResp> uploadSnapshot(@Header("Authorization") String authorization, @Body StudentScreen.UploadSnapshotReq request);

    @POST("quiz/handsup")
    Observable<Handsup.HandsupResp> handsUp(@Header("Authorization") String authorization, @Body Handsup.HandsupReq request);

    @POST("quiz/submitQuiz")
    Observable<SubmitQuiz.SubmitQuizResp> submitQuiz(@Header("Authorization") String authorization, @Body SubmitQuiz.SubmitQuizReq request);

    @POST("quiz/submitVote")
    Observable<Vote.SubmitVoteResp> submitVote(@Header("Authorization") String authorization, @Body Vote.SubmitVoteReq request);

    @POST("user/joinGroup")
    Observable<GroupOuterClass.JoinGroupResp> joinGroup(@Header("Authorization") String authorization, @Body GroupOuterClass.JoinGroupReq request);

    @POST("user/getClassInfo")
    Observable<StudentInfo.GetClassInfoResp> getClassInfo(@Header("Authorization") String authorization, @Body StudentInfo.GetClassInfoReq request);

    @POST("user/resumeScene")
    Observable<StudentInfo.ResumeSceneResp> resumeScene(@Header("Authorization") String authorization, @Body StudentInfo.ResumeSceneReq request);
}
