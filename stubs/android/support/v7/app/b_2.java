package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;

/**
 * Stand-in for the obfuscated name of appcompat-v7 28.0.0's AlertDialog, with {@link a_2} its
 * Builder. The builder fills appcompat's own AlertController.AlertParams and applies them to the
 * dialog just as AlertDialog.Builder.create() does.
 */
public class b_2 extends AlertDialog {

    protected b_2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a_2 {

        private final AlertController.AlertParams P;
        private final int theme;

        public a_2(Context context) {
            this(context, 0);
        }

        public a_2(Context context, int themeResId) {
            P = new AlertController.AlertParams(new ContextThemeWrapper(context,
                    AlertDialog.resolveDialogTheme(context, themeResId)));
            theme = themeResId;
        }

        public a_2 a(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        public a_2 b(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public a_2 b(View view) {
            P.mView = view;
            P.mViewLayoutResId = 0;
            P.mViewSpacingSpecified = false;
            return this;
        }

        public a_2 a(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public a_2 a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            P.mItems = items;
            P.mOnClickListener = listener;
            return this;
        }

        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        public b_2 b() {
            b_2 dialog = new b_2(P.mContext, theme);
            P.apply(dialog.mAlert);
            dialog.setCancelable(P.mCancelable);
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }
            return dialog;
        }
    }
}
