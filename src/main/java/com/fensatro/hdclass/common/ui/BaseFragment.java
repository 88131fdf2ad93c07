/*
 * Gives fragments one cancellable spinning progress HUD, built from the Context passed in and kept
 * in a single field; each show dismisses the previous HUD before creating the next. When the user
 * cancels, onProgressCancelled passes on to onCancel, which subclasses override. showLoadingDialog
 * and hideLoadingDialog only delegate.
 */
package com.fensatro.hdclass.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseFragment extends Fragment {

    private KProgressHUD progressHud;

    protected void dismissProgress() {
        // Only a HUD that is still showing is dismissed and forgotten; one that has already closed
        // stays referenced until the next showProgress replaces it.
        if (null!=progressHud && progressHud.isShowing()) {
            progressHud.dismiss();
            progressHud = null;
        }
    }

    protected void showProgress(Context context) {
        dismissProgress();
        progressHud = KProgressHUD.create(context).
                setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setCancellable(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onProgressCancelled();
                    }
                })
                .show();
    }

    /**
     * Called when the user cancels; hands on to onCancel.
     */
    protected void onProgressCancelled() {
        onCancel();
    }

    protected void showLoadingDialog(Context context) {
        showProgress(context);
    }

    protected void hideLoadingDialog() {
        dismissProgress();
    }

    /**
     * Runs when the user cancels the HUD, under the name the fragments override.
     */
    protected void onCancel() {
    }
}
