/*
 * Edits one line of text under a toolbar. The title resource, initial text, character limit and an
 * optional suggestion list come from the launching intent. A positive limit trims the initial
 * text, caps typing with a LengthFilter and shows the limit as a fixed note. Suggestions from
 * "extra_list" feed the AutoCompleteTextView dropdown. The done menu item returns RESULT_OK with
 * the trimmed text under "extra_input"; any other exit keeps the RESULT_CANCELED set at the end of
 * onCreate.
 */
package com.fensatro.hdclass.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.fensatro.hdclass.common.ResourceIds;
import com.fensatro.hdclass.common.util.StringUtils;

import java.util.ArrayList;

public class TextInputActivity extends ToolbarActivity {

    private AutoCompleteTextView inputView;
    private TextView limitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_text_input);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        int titleResId = intent.getIntExtra("extra_title", ResourceIds.StringIds.input);
        String input = intent.getStringExtra("extra_input");
        int limit = intent.getIntExtra("extra_limit", 0);
        boolean limitEnabled = limit > 0;
        ArrayList<String> hints = intent.getStringArrayListExtra("extra_list");

        setTitle(titleResId);
        enableHomeAsUp();

        inputView = findViewById(ResourceIds.Id.atv_input);
        // Prefill happens only on first creation, so a recreated screen keeps the user's edits;
        // with limit 10, a 15-character input keeps its first 10 characters.
        if (savedInstanceState == null && !StringUtils.isBlank(input)) {
            inputView.setText("");
            if (limitEnabled && input.length() > limit) {
                inputView.append(input.substring(0, limit));
            } else {
                inputView.append(input);
            }
        }
        if (limitEnabled) {
            inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
        }
        // Without "extra_list" the view gets no adapter and shows no suggestions.
        if (hints != null) {
            ArrayAdapter adapter = new ArrayAdapter<>(this,
                    ResourceIds.Layout.list_item_text_input, hints);
            inputView.setAdapter(adapter);
        }

        limitView = findViewById(ResourceIds.Id.tv_limit);
        if (limitEnabled) {
            limitView.setVisibility(View.VISIBLE);
            // Shows only the limit, set once here, not a running count.
            limitView.setText(getString(ResourceIds.StringIds.text_input_limit, limit));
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
            // Surrounding whitespace is trimmed, so the returned text may be shorter than what was
            // typed, and input made only of spaces comes back empty.
            intent.putExtra("extra_input", inputView.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
