/*
 * A whiteboard text box: a RelativeLayout that inflates an editable text field and a delete button
 * and places them just above the point stored in its ToolSettings. The constructor stores the
 * context, settings and listener, then inflates and positions the views, then wires the clicks.
 * setText keeps the field and the settings' label in step. A click on the delete button goes to
 * the listener's onDelete, while a click on the field or its container reports the current text
 * through onTextEdited and then hides the soft keyboard.
 */
package com.fensatro.hdclass.common.whiteboard.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.ToolSettings;

/**
 * 白板文本框
 */
public class DrawTextView extends RelativeLayout implements View.OnClickListener {

    /**
     * Position, color, label and text size of this box.
     */
    private ToolSettings drawPoint;
    private EditText editText;
    private Button deleteButton;
    private Context context;
    private FrameLayout contentLayout;
    private DrawTextListener listener;

    /**
     * drawPoint must be non-null, because initViews skips only the label when it is null, while
     * updateLayoutPosition reads its coordinates either way.
     */
    public DrawTextView(Context context, ToolSettings drawPoint, DrawTextListener listener) {
        super(context);
        init(context, drawPoint, listener);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(ResourceIds.Layout.layout_wb_draw_text, this, true);
        contentLayout = findViewById(ResourceIds.Id.text_content);
        editText = findViewById(ResourceIds.Id.text_edit);
        deleteButton = findViewById(ResourceIds.Id.text_delete);

        if (drawPoint != null) {
            setText(drawPoint.getLabel());
        }
        updateLayoutPosition();
    }

    /**
     * Fields are assigned before initViews because inflating and positioning read context and
     * drawPoint. bindListeners must come after, because it uses the views that initViews finds.
     */
    private void init(Context context, ToolSettings drawPoint, DrawTextListener listener) {
        this.context = context;
        this.drawPoint = drawPoint;
        this.listener = listener;

        initViews();
        bindListeners();
    }

    private void bindListeners() {
        contentLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.requestFocus();
        editText.setOnKeyListener(null);
    }

    /**
     * The margins are relative to this layout, so the box sits 10dp left of the point and above it
     * by the text size (taken as dp) plus 12dp. For example, with y = 200px, a text size of 16 and
     * a density of 2, the top margin is 200 - 32 - 24 = 144px.
     */
    private void updateLayoutPosition() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) drawPoint.getX() - DensityUtils.dpToPx(getContext(), 10);
        //在画的位置上方
        params.topMargin = (int) drawPoint.getY() -DensityUtils.dpToPx(getContext(), (int) drawPoint.getTextSize()) -DensityUtils.dpToPx(getContext(), 12);
        contentLayout.setLayoutParams(params);
    }

    /**
     * 手动隐藏键盘
     */
    private void hideKeyboard() {
        if (this != null && context != null && editText != null)
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public ToolSettings getDrawPoint() {
        return drawPoint;
    }

    @Override
    public void onClick(View view) {
        // A click from any other view does nothing.
        int id = view.getId();
        if (id == ResourceIds.Id.text_delete) {
            listener.onDelete();
        } else if (id == ResourceIds.Id.text_edit
                   || id == ResourceIds.Id.text_content) {
            listener.onTextEdited(editText.getText().toString());
            hideKeyboard();
        }

    }

    /**
     * Writes the text to both the field and drawPoint's label so the two stay equal. The cursor
     * goes to the end only when there is text, and color and size are reapplied from drawPoint on
     * every call.
     */
    public void setText(String text) {

        editText.setText(text);
        drawPoint.setLabel(text);
        if(!TextUtils.isEmpty(text)) {
            editText.setSelection(text.length());
        }
        editText.setTextColor(drawPoint.getColor());
        editText.setTextSize(drawPoint.getTextSize());
    }

    public interface DrawTextListener {
        void onDelete();
        void onTextEdited(String text);
    }
}
