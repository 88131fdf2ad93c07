package com.fensatro.hdclass.student.ui.clazz.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.fensatro.hdclass.api.air.ClassEventOuterClass.ClassEvent;
import com.fensatro.hdclass.api.quiz.Quiz.QuestionType;
import com.fensatro.hdclass.api.quiz.StartQuiz.StartQuizStudentEvent;
import com.fensatro.hdclass.api.quiz.SubmitQuiz.SubmitQuizReq;
import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.ui.clazz.ClassroomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuizActivityTest extends ClassroomTest {

    private QuizActivity openQuiz(QuestionType type, Integer... questionIds) {
        return open(QuizActivity.class, push(ClassEvent.newBuilder().setStartQuiz(StartQuizStudentEvent.newBuilder()
                .setQuizId(7).setQuestionType(type).setCanSubmit(true).addAllQuestionIds(Arrays.asList(questionIds)))));
    }

    private SubmitQuizReq submit(QuizActivity quiz) throws Exception {
        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        return SubmitQuizReq.parseFrom(request("quiz/submitQuiz"));
    }

    private ListView rows(QuizActivity quiz) {
        ListView list = quiz.findViewById(R.id.lv_selection);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void singleChoiceAsksBeforeSubmittingAMissingAnswerThenSendsTheChosenLetter() throws Exception {
        QuizActivity quiz = openQuiz(QuestionType.SINGLE_SELECTION, 11, 12);
        ListView list = rows(quiz);
        list.getChildAt(0).findViewById(R.id.tb_a).performClick();
        list.getChildAt(0).findViewById(R.id.tb_b).performClick();

        quiz.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(server.received().stream().noneMatch(r -> r.path.equals("quiz/submitQuiz")));
        confirm.findViewById(android.R.id.button1).performClick();

        SubmitQuizReq sent = SubmitQuizReq.parseFrom(request("quiz/submitQuiz"));
        assertEquals(7, sent.getQuizId());
        assertEquals(11, sent.getQuestions(0).getQuestionId());
        assertEquals("B", sent.getQuestions(0).getStringAnswer());
        assertEquals("", sent.getQuestions(1).getStringAnswer());
        await(() -> !list.getChildAt(0).findViewById(R.id.tb_c).isEnabled());
        stop(ClassEvent.Scene.QUIZ, quiz);
    }

    @Test
    public void multipleChoiceTrueFalseAndBlanksSendWhatWasAnswered() throws Exception {
        QuizActivity quiz = openQuiz(QuestionType.MULTIPLE_SELECTION, 21);
        ListView list = rows(quiz);
        list.getChildAt(0).findViewById(R.id.tb_c).performClick();
        list.getChildAt(0).findViewById(R.id.tb_a).performClick();
        assertEquals("AC", submit(quiz).getQuestions(0).getStringAnswer());

        quiz = openQuiz(QuestionType.TRUE_FALSE, 31);
        rows(quiz).getChildAt(0).findViewById(R.id.tb_false).performClick();
        assertEquals("0", submit(quiz).getQuestions(0).getStringAnswer());

        QuizActivity blanks = openQuiz(QuestionType.FILL_IN_THE_BLANK, 41);
        blanks.findViewById(R.id.tv_answer).performClick();
        Intent input = shadowOf(blanks).getNextStartedActivity();
        shadowOf(blanks).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("extra_input", "Paris"));
        SubmitQuizReq sent = submit(blanks);
        assertEquals(41, sent.getQuestions(0).getQuestionId());
        assertEquals("Paris", sent.getQuestions(0).getStringAnswer());
        await(() -> !blanks.findViewById(R.id.tv_answer).isEnabled());
    }
}
