/*
 * Edits a block of text in a toolbar screen that a fragment opens for a result. The title
 * resource, initial text and character limit arrive as extras. A positive limit trims the initial
 * text, installs a LengthFilter and shows a live count in limitView; a limit of zero or less hides
 * the count and allows any length. Any exit other than the done menu item leaves the result as
 * RESULT_CANCELED. The done item returns RESULT_OK with the text under "extra_input".
 */
package com.fensatro.hdclass.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.util.StringUtils;

public class MultiLineTextInputActivity extends ToolbarActivity {

    private EditText editText;
    private TextView limitView;

    private int limit;
    private boolean limitEnabled;

    /**
     * The title is a string resource id, not text; the limit counts characters, and 0 means no
     * limit.
     */
    private static Intent createIntent(Context context, int title, String input, int limit) {
        Intent intent = new Intent(context, MultiLineTextInputActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_input", input);
        intent.putExtra("extra_limit", limit);
        return intent;
    }

    public static void startForResult(Fragment fragment, int requestCode, int title,
            String input, int limit) {
        // The result comes back to this fragment's onActivityResult under requestCode.
        Intent intent = createIntent(fragment.getActivity(), title, input, limit);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Fragment fragment, int requestCode, int title,
            String input, int limit) {
        startForResult(fragment, requestCode, title, input, limit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_multiline_text_input);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        int titleResId = intent.getIntExtra("extra_title", ResourceIds.StringIds.input);
        String input = intent.getStringExtra("extra_input");
        limit = intent.getIntExtra("extra_limit", 0);
        limitEnabled = limit > 0;

        enableHomeAsUp();
        setTitle(titleResId);

        editText = findViewById(ResourceIds.Id.et_input);

        // Prefill happens only on first creation, since after recreation the field restores what
        // the user typed; blank input is skipped. With limit 5, "abcdefgh" becomes "abcde".
        if (savedInstanceState == null && !StringUtils.isBlank(input)) {
            editText.setText("");
            if (limitEnabled && input.length() > limit) {
                editText.append(input.substring(0, limit));
            } else {
                editText.append(input);
            }
        }

        // The filter is installed after the prefill, so the manual substring above is what keeps
        // the initial text within the limit; from here on, typing and pasting are capped.
        if (limitEnabled) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // limitView is assigned a few lines below; the watcher first runs on a later edit,
                // after onCreate has set it. With limit 200 and 12 characters, the count string
                // gets 12 and 200.
                if (limitEnabled) {
                    limitView.setText(getString(
                            ResourceIds.StringIds.text_input_count, s.length(), limit));
                }
            }
        });

        limitView = findViewById(ResourceIds.Id.tv_limit);
        if (limitEnabled) {
            limitView.setVisibility(View.VISIBLE);
            limitView.setText(getString(
                    ResourceIds.StringIds.text_input_count, editText.length(), limit));
        } else {
            limitView.setVisibility(View.GONE);
        }

        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.Menu.done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        if (item.getItemId() == ResourceIds.Id.menu_done) {
            Intent intent = new Intent();
            // The text is returned as typed, without trimming, and may be empty.
            intent.putExtra("extra_input", editText.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
