/*
 * Gives activities one cancellable spinning progress HUD, kept in a single field so that each new
 * show first dismisses any HUD still on screen. When the user cancels the HUD, onProgressCancelled
 * runs and passes on to onRelease, which screens override. showLoading, hideLoading,
 * showProgressDialog and dismissProgressDialog only delegate to showProgress and dismissProgress.
 */
package com.fensatro.hdclass.common.ui;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseActivity extends AppCompatActivity {

    private KProgressHUD progressHud;

    protected void showProgress() {
        // Dismissing first means at most one HUD is referenced, so an earlier HUD is never left on
        // screen without a handle to close it.
        dismissProgress();
        progressHud = KProgressHUD.create(this).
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

    protected void dismissProgress() {
        // The field is cleared only when the HUD is still showing; a HUD that has already closed
        // stays referenced until the next showProgress replaces it.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
            progressHud = null;
        }
    }

    protected void onProgressCancelled() {
        onRelease();
    }

    protected void showLoading() {
        showProgress();
    }

    protected void hideLoading() {
        dismissProgress();
    }

    protected void showProgressDialog() {
        showProgress();
    }

    protected void dismissProgressDialog() {
        dismissProgress();
    }

    /**
     * Runs when the user cancels the HUD, under the name the screens override.
     */
    protected void onRelease() {
    }
}
