/*
 * Wraps the Retrofit StudentApiService: each public method builds the protobuf request for its
 * call from the arguments and sends it with the token this instance was built with as the
 * Authorization header. Results come back as RxJava 2 Observables from Retrofit, which sends
 * nothing until a caller subscribes.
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
import com.google.protobuf.ExtensionRegistryLite;

import java.util.List;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.converter.protobuf.ProtoConverterFactory;

/**
 * The classroom server's API for one session: builds each request of StudentApiService and sends
 * it with the student's token.
 */
public class StudentApi {
    private final StudentApiService api;
    /**
     * The token is fixed for the life of the instance, so a different session needs a new
     * StudentApi.
     */
    private final String token;

    public StudentApi(String baseUrl, String token) {
        this.token = token;
        // Retrofit rejects a baseUrl whose path does not end in a slash, and the service paths are
        // appended to that path. The protobuf converter uses an empty extension registry, so it
        // reads no extension fields.
        this.api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ProtoConverterFactory.createWithRegistry(ExtensionRegistryLite.getEmptyRegistry()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(StudentApiService.class);
    }

    public Observable<StudentInfo.GetClassInfoResp> getClassInfo() {
        // The default instance has no fields set, so only the token tells the server which student
        // is asking.
        return api.getClassInfo(token, StudentInfo.GetClassInfoReq.getDefaultInstance());
    }

    public Observable<StudentInfo.ResumeSceneResp> resumeScene() {
        return api.resumeScene(token, StudentInfo.ResumeSceneReq.getDefaultInstance());
    }

    public Observable<Explain.SwitchExplainBoardResp> switchExplainBoard(Explain.ExplainBoardType boardType) {
        return api.switchExplainBoard(token,
                Explain.SwitchExplainBoardReq.newBuilder().setBoardType(boardType).build());
    }

    public Observable<StudentScreen.UploadSnapshotResp> uploadSnapshot(byte[] jpeg) {
        // copyFrom copies the JPEG bytes, so changes to the array after this call do not affect
        // the request.
        return api.uploadSnapshot(token,
                StudentScreen.UploadSnapshotReq.newBuilder().setImage(com.google.protobuf.ByteString.copyFrom(jpeg)).build());
    }

    public Observable<Handsup.HandsupResp> sendHandsup() {
        return api.handsUp(token, Handsup.HandsupReq.getDefaultInstance());
    }

    public Observable<GroupOuterClass.JoinGroupResp> joinGroup(int groupId) {
        return api.joinGroup(token, GroupOuterClass.JoinGroupReq.newBuilder().setGroupId(groupId).build());
    }

    public Observable<Vote.SubmitVoteResp> submitVote(int answerId) {
        return api.submitVote(token, Vote.SubmitVoteReq.newBuilder().setAnswerId(answerId).build());
    }

    public Observable<SubmitQuiz.SubmitQuizResp> submitQuiz(int quizId, List<SubmitQuiz.SubmitQuizReq.Question> questions) {
        // The questions are appended to the message in list order.
        return api.submitQuiz(token,
                SubmitQuiz.SubmitQuizReq.newBuilder().setQuizId(quizId).addAllQuestions(questions).build());
    }

    public Observable<ArchiveOuterClass.GetArchiveListResp> getArchiveList(int startId, int count) {
        // startId and count are sent unchecked; this class does not decide how the server pages
        // the list.
        return api.listArchive(token,
                ArchiveOuterClass.GetArchiveListReq.newBuilder().setStartId(startId).setCount(count).build());
    }
}
