package com.fensatro.hdclass.student.clazz;

import com.fensatro.hdclass.api.air.ArchiveOuterClass;
import com.fensatro.hdclass.api.air.Explain;
import com.fensatro.hdclass.api.air.StudentScreen;
import com.fensatro.hdclass.api.quiz.Handsup;
import com.fensatro.hdclass.api.quiz.SubmitQuiz;
import com.fensatro.hdclass.api.quiz.Vote;
import com.fensatro.hdclass.api.user.GroupOuterClass;
import com.fensatro.hdclass.api.user.StudentInfo;

import f.c.i;
import f.c.o;

/**
 * Each method pairs a path with a request and response message type from the api packages. The
 * Authorization value is passed on every call and is not kept here.
 */
public interface StudentApi2 {

    /**
     * Paths are grouped by prefix: air for archive, explain board and screen snapshot; quiz for
     * hands-up, quiz and vote; user for group, class info and scene resume.
     */
    @o(a = "air/archive/list")
    io.a.o<ArchiveOuterClass.GetArchiveListResp> listArchive(@i(a = "Authorization") String authorization, @f.c.a_2 ArchiveOuterClass.GetArchiveListReq request);

    @o(a = "air/explain/switchBoard")
    io.a.o<Explain.SwitchExplainBoardResp> switchExplainBoard(@i(a = "Authorization") String authorization, @f.c.a_2 Explain.SwitchExplainBoardReq request);

    @o(a = "air/uploadSnapshot")
    io.a.o<StudentScreen.UploadSnapshotResp> uploadSnapshot(@i(a = "Authorization") String authorization, @f.c.a_2 StudentScreen.UploadSnapshotReq request);

    @o(a = "quiz/handsup")
    io.a.o<Handsup.HandsupResp> handsUp(@i(a = "Authorization") String authorization, @f.c.a_2 Handsup.HandsupReq request);

    @o(a = "quiz/submitQuiz")
    io.a.o<SubmitQuiz.SubmitQuizResp> submitQuiz(@i(a = "Authorization") String authorization, @f.c.a_2 SubmitQuiz.SubmitQuizReq request);

    @o(a = "quiz/submitVote")
    io.a.o<Vote.SubmitVoteResp> submitVote(@i(a = "Authorization") String authorization, @f.c.a_2 Vote.SubmitVoteReq request);

    @o(a = "user/joinGroup")
    io.a.o<GroupOuterClass.JoinGroupResp> joinGroup(@i(a = "Authorization") String authorization, @f.c.a_2 GroupOuterClass.JoinGroupReq request);

    @o(a = "user/getClassInfo")
    io.a.o<StudentInfo.GetClassInfoResp> getClassInfo(@i(a = "Authorization") String authorization, @f.c.a_2 StudentInfo.GetClassInfoReq request);

    @o(a = "user/resumeScene")
    io.a.o<StudentInfo.ResumeSceneResp> resumeScene(@i(a = "Authorization") String authorization, @f.c.a_2 StudentInfo.ResumeSceneReq request);
}
