/*
 * Base class for the child fragments that display an answer's links. newInstance packs the
 * editable flag and the link list into arguments, and onCreate unpacks them into fields that
 * subclasses use. Subclasses report changes to their parent fragment through HomeworkEditListener.
 * A parent that does not implement it is ignored, because the ClassCastException is caught.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.os.Bundle;

import com.fensatro.hdclass.common.ui.BaseFragment;
import com.fensatro.hdclass.common.ui.model.AnswerLink;

import java.util.ArrayList;

public class BaseAnswerFragment extends BaseFragment {
    public static final String TAG = BaseAnswerFragment.class.getSimpleName();

    /**
     * This is null when newInstance was given a null list.
     */
    public ArrayList<AnswerLink> answerList;

    protected boolean editable;


    /**
     * Reflection needs a public no-argument constructor on clazz. Without one the method returns
     * null, and the caller's transaction would be given null.
     */
    public static <T extends BaseAnswerFragment> T newInstance(Class<T> clazz, boolean editable, ArrayList<AnswerLink> answerList) {
        Bundle args = new Bundle();
        args.putBoolean("arg_editable", editable);
        args.putParcelableArrayList("arg_answer_list", answerList);

        T fragment;
        try {
            fragment = clazz.newInstance();
            fragment.setArguments(args);
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            fragment = null;
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        editable = args.getBoolean("arg_editable", false);

        answerList = args.getParcelableArrayList("arg_answer_list");
    }

    protected void notifyEditable(boolean editable) {
        try {
            HomeworkEditListener listener = (HomeworkEditListener) getParentFragment();
            listener.setEditable(editable);
        } catch (ClassCastException e) {
        }
    }


    protected void notifyAnswerSigned(boolean signedFlag) {
        try {
            HomeworkEditListener listener = (HomeworkEditListener) getParentFragment();
            listener.setAnswerSigned(signedFlag);
        } catch (ClassCastException e) {
        }
    }


    /**
     * AnswerContainerFragment implements this interface to receive the editable state and the
     * signed flag.
     */
    public interface HomeworkEditListener {
         void setEditable(boolean editable);

         void setAnswerSigned(boolean signedFlag);
    }

}
