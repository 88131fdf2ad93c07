/*
 * Builds and shows support AlertDialogs from string resource ids. Every method shows its dialog
 * before returning it, so callers keep the return value only to close the dialog later through
 * dismiss(). All the two-button variants end in the six-argument showConfirmDialog and differ only
 * in which labels the caller passes.
 */
package com.fensatro.hdclass.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fensatro.hdclass.common.ResourceIds;

public class DialogUtils {

    /**
     * A message with two buttons; each listener may be null, and either button closes the dialog.
     */
    public static AlertDialog showConfirmDialog(Context context, int msgId, int positiveId,
            DialogInterface.OnClickListener positive, int negativeId, DialogInterface.OnClickListener negative) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton(positiveId, positive)
                .setNegativeButton(negativeId, negative)
                .create();
        // Showing needs a Context that can host a window, in practice a live Activity; with the
        // application context, show() fails.
        dialog.show();
        return dialog;
    }

    /**
     * OK runs the listener, Cancel only closes the dialog.
     */
    public static AlertDialog showConfirmDialog(Context context, int msgId, DialogInterface.OnClickListener listener) {
        // Cancel gets a null listener, so pressing it only closes the dialog.
        return showConfirmDialog(context, msgId, ResourceIds.StringIds.ok, listener, ResourceIds.StringIds.cancel, null);
    }

    public static AlertDialog showTwoChoiceDialog(Context context, int msgId, int firstId,
            DialogInterface.OnClickListener first, int secondId, DialogInterface.OnClickListener second) {
        // Gives the same dialog as showConfirmDialog: the first or save choice becomes the
        // positive button, and the second or exit choice becomes the negative one.
        return showConfirmDialog(context, msgId, firstId, first, secondId, second);
    }

    public static AlertDialog showSaveDialog(Context context, int msgId, int saveId,
            DialogInterface.OnClickListener save, int exitId, DialogInterface.OnClickListener exit) {
        return showConfirmDialog(context, msgId, saveId, save, exitId, exit);
    }

    /**
     * A message with one OK button.
     */
    public static AlertDialog showMessage(Context context, int msgId, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton(ResourceIds.StringIds.ok, listener)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Null and closed dialogs are skipped.
     */
    public static void dismiss(Dialog dialog) {
        // The isShowing check lets callers call this from onDestroy, or after a button has already
        // closed the dialog, without dismissing twice.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
