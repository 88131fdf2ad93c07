/*
 * Shows one homework answer: a child fragment picked from answerType displays answerLinks, and
 * below it sits a signature area. Child fragments talk back through HomeworkEditListener.
 * setEditable shows or hides the sign area and records the value in signed, while setAnswerSigned
 * overwrites signedFlag. The sign button opens HomeworkSignatureActivity with request code 100,
 * and the returned image path becomes signPath and sets signedFlag. signPath and signedFlag are
 * saved across recreation, but signed is not. The host reads these values through getSignPath,
 * isSigned and getSignedFlag.
 */
package com.fensatro.hdclass.common.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensatro.hdclass.common.R;
import com.fensatro.hdclass.common.glide.GlideApp;
import com.fensatro.hdclass.common.ui.BaseFragment;
import com.fensatro.hdclass.common.ui.model.HomeworkAnswer;
import com.fensatro.hdclass.common.util.StringUtils;

public class AnswerContainerFragment extends BaseFragment implements BaseAnswerFragment.HomeworkEditListener {
    public static final String TAG = AnswerContainerFragment.class.getSimpleName();

    /**
     * This is read from the arguments in onCreate, before onCreateView dereferences it.
     */
    private HomeworkAnswer answer;
    private boolean editable;
    /**
     * This holds the file path of a signature drawn on this screen. It is null until
     * HomeworkSignatureActivity returns one.
     */
    private String signPath;

    private View divider;

    private LinearLayout signLayout;
    private ImageView signImage;
    private Button signButton;
    /**
     * signed mirrors the last value a child passed to setEditable and starts false again after
     * recreation.
     */
    private boolean signed = false;
    /**
     * signedFlag becomes true when a signature image comes back, and a child can overwrite it
     * through setAnswerSigned.
     */
    private boolean signedFlag = false;


    /**
     * The answer is passed as a Parcelable argument, so the fragment can be rebuilt after
     * recreation from the same arguments.
     */
    public static AnswerContainerFragment newInstance(boolean editable, HomeworkAnswer answer) {
        Bundle args = new Bundle();
        args.putBoolean("arg_editable", editable);
        args.putParcelable("arg_homework_answer", answer);

        AnswerContainerFragment fragment = new AnswerContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In editable mode, visible controls the divider and the sign layout, and the sign button is
     * always shown. In read-only mode, the divider and layout are always shown and the button is
     * always hidden, whatever visible is. The divider is null-checked because the layout may not
     * contain it.
     */
    private void setSignVisible(boolean visible) {
        if (editable) {
            if (divider != null) {
                divider.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            signLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            signButton.setVisibility(View.VISIBLE);
        } else {
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            signLayout.setVisibility(View.VISIBLE);
            signButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_answer_container, container, false);

        divider = view.findViewById(R.id.divider_answer);

        signLayout = view.findViewById(R.id.layout_sign);
        signImage = view.findViewById(R.id.iv_sign);

        signButton = view.findViewById(R.id.btn_sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 100 is the one onActivityResult checks for.
                HomeworkSignatureActivity.start(AnswerContainerFragment.this, 100);
            }
        });


        // The child is added only on first creation; after recreation the child fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            // answerType picks the child type: "0" image, "1" text, "2" video, "3" voice. Any other
            // value adds no child. A null answerType throws NullPointerException.
            switch (answer.answerType) {
                case "0"://图片
                    // Each child is registered under BaseAnswerFragment.TAG, whichever subclass it
                    // is.
                    getChildFragmentManager().beginTransaction().replace(R.id.container,
                            BaseAnswerFragment.newInstance(ImageAnswerFragment.class, editable, answer.answerLinks),
                            BaseAnswerFragment.TAG)
                            .commit();
                    break;
                case "1"://文字
                    getChildFragmentManager().beginTransaction().replace(R.id.container,
                            BaseAnswerFragment.newInstance(TextAnswerFragment.class, editable, answer.answerLinks),
                            BaseAnswerFragment.TAG)
                            .commit();
                    break;
                case "2"://视频
                    getChildFragmentManager().beginTransaction().replace(R.id.container,
                            BaseAnswerFragment.newInstance(VideoAnswerFragment.class, editable, answer.answerLinks),
                            BaseAnswerFragment.TAG)
                            .commit();
                    break;
                case "3"://语音
                    getChildFragmentManager().beginTransaction().replace(R.id.container,
                            BaseAnswerFragment.newInstance(HomeworkVoiceAnswerFragment.class,editable, answer.answerLinks),
                            BaseAnswerFragment.TAG)
                            .commit();
                    break;
                default:
                    break;
            }
        }
        // A signature made on this screen, kept across recreation, is shown in the sign view;
        // otherwise the stored signature image is loaded into it.
        if (signPath != null) {
            signImage.setImageBitmap(BitmapFactory.decodeFile(signPath));
        } else if (answer.remark.equals("1")) {
            // signature is used as the image source, and a blank value skips loading. It
            // loads when remark is "1", or otherwise only when isBack is "0". A null
            // remark or isBack throws.
            if (!StringUtils.isBlank(answer.signature)) {
                GlideApp.with(this).load(answer.signature).into(signImage);
            }
        } else {
            if (answer.isBack.equals("0")) {
                if (!StringUtils.isBlank(answer.signature)) {
                    GlideApp.with(this).load(answer.signature).into(signImage);
                }
            }
        }

        // In editable mode this hides the sign layout until a child calls setEditable(true). In
        // read-only mode it shows the layout without the button.
        setSignVisible(false);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful signature result replaces the image and marks the answer changed. If
        // the file cannot be decoded, decodeFile returns null and the image is cleared.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The key must match the extra set in HomeworkSignatureActivity.saveAndExit.
            signPath = data.getStringExtra("extra_image_path");
            signImage.setImageBitmap(BitmapFactory.decodeFile(signPath));
            signedFlag = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // When the argument is missing, editable defaults to false, which is read-only.
        editable = args.getBoolean("arg_editable", false);
        answer = args.getParcelable("arg_homework_answer");
        // A signature made before recreation, and the change it marked, are kept
        if (savedInstanceState != null) {
            signPath = savedInstanceState.getString(KEY_SIGN_PATH);
            signedFlag = savedInstanceState.getBoolean(KEY_SIGNED_FLAG);
        }
    }

    private static final String KEY_SIGN_PATH = "key_sign_path";
    private static final String KEY_SIGNED_FLAG = "key_signed_flag";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // signed is not saved, so after recreation it reads false until a child calls setEditable
        // again.
        outState.putString(KEY_SIGN_PATH, signPath);
        outState.putBoolean(KEY_SIGNED_FLAG, signedFlag);
    }

    /**
     * Children call this through BaseAnswerFragment.notifyEditable. The same value both sets
     * signed and drives setSignVisible.
     */
    @Override
    public void setEditable(boolean editable) {
        signed = editable;
        setSignVisible(editable);
    }

    public String getSignPath() {
        return signPath;
    }

    public boolean isSigned() {
        return signed;
    }

    /**
     * The value is returned boxed as a Boolean, but it is never null because it comes from a
     * primitive field.
     */
    public Boolean getSignedFlag() { return signedFlag; }

    /**
     * A child can set or clear the flag here, including after a signature was returned.
     */
    @Override
    public void setAnswerSigned(boolean signedFlag) {
        this.signedFlag = signedFlag;
    }
}
