/*
 * Shows an AlertDialog with one text field, prefilled from the "text_content" argument. The
 * outcome goes to an optional OnTextEditListener: OK hands over the current text, Cancel calls
 * onCancelled, and both then dismiss the dialog. Callers create the fragment with newInstance and
 * attach the listener with setCallback.
 */
package com.fensatro.hdclass.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.util.StringUtils;

public class EditTextDialogFragment extends BaseDialogFragment {
    private OnTextEditListener callback;
    EditText editText;


    /**
     * Puts the initial text in the arguments bundle so onCreateDialog can read it back; null or
     * empty content leaves the field as inflated.
     */
    public static EditTextDialogFragment newInstance(String content) {
        EditTextDialogFragment f = new EditTextDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text_content", content);
        f.setArguments(bundle);
        return f;
    }

    public void setCallback(OnTextEditListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.layout_edit_text_dialog, null);
        editText = v.findViewById(ResourceIds.Id.et_text);
        // Only non-empty content is copied into the field; otherwise the field keeps whatever the
        // layout gives it.
        if(!StringUtils.isEmpty(getArguments().getString("text_content"))) {
            editText.setText(getArguments().getString("text_content"));
        }
        editText.requestFocus();

        return new AlertDialog.Builder(getContext())
                .setView(v)
                .setPositiveButton(getString(ResourceIds.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is clicked, so the listener gets what
                        // the user typed, possibly empty; without a listener the click only closes
                        // the dialog.
                        if(callback != null) callback.onConfirmed(editText.getText().toString());
                        dismiss();
                    }
                })
                .setNegativeButton(getString(ResourceIds.StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null) callback.onCancelled();
                        dismiss();
                    }
                })
                .create();
    }

    /**
     * Callbacks for the two dialog buttons; onConfirmed receives the raw field text, untrimmed.
     */
    public interface OnTextEditListener {
        void onCancelled();
        void onConfirmed(String text);
    }
}
