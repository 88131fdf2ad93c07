/*
 * A dialog fragment that asks for a line of text, optionally prefilled, and reports the result to
 * a listener. newInstance stores the starting text in the arguments under REQ_TEXT. onCreateDialog
 * reads it back and builds an alert dialog around the inflated input field. The OK and cancel
 * buttons call the listener's onConfirm and onCancel, and each then dismisses the dialog.
 */
package com.fensatro.hdclass.common.whiteboard.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fensatro.hdclass.common.ResourceIds;

public class TextRequestDialog extends DialogFragment {

    private TextRequestListener listener;
    EditText editText;

    /**
     * Use this factory rather than the constructor, because onCreateDialog reads REQ_TEXT from the
     * arguments and calls equals on it.
     */
    public static TextRequestDialog newInstance(String text) {
        TextRequestDialog dialog = new TextRequestDialog();
        Bundle bundle = new Bundle();
        bundle.putString("REQ_TEXT",text);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The listener is held only in this field and is not part of the arguments. Both buttons skip
     * it when it is null and still dismiss.
     */
    public void setListener(TextRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.layout_wb_request_text, null);
        editText = view.findViewById(ResourceIds.Id.et_req_text);
        // An empty string leaves the field as the layout defines it instead of setting text.
        if (!getArguments().getString("REQ_TEXT").equals("")) {
            editText.setText(getArguments().getString("REQ_TEXT"));
        }
        editText.requestFocus();

        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(getString(ResourceIds.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (listener != null) {
                            // The text is read when OK is pressed, so it includes any edits made
                            // to the prefilled value.
                            listener.onConfirm(editText.getText().toString());
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(getString(ResourceIds.StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        dismiss();
                    }
                })
                .create();
    }

    public interface TextRequestListener {
        void onConfirm(String text);
        void onCancel();
    }
}
