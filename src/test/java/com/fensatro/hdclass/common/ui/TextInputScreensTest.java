/*
 * Tests the text input screens: the multi-line input's length limit and counter, the single-line
 * input's suggestions and trimming, cancelling through the up button, and a list that returns the
 * tapped index. Each screen is built from an intent with a title resource. The tests read the
 * result code and the extra_input or extra_selection extra that each screen sets.
 */
package com.fensatro.hdclass.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatro.hdclass.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextInputScreensTest {

    private static Intent intent(Class<?> screen) {
        // Every screen gets its title as a string resource id under extra_title.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extra_title", R.string.input);
    }

    @Test
    public void multiLineInputCountsKeepsTheLimitAndReturnsTheText() {
        BaseFragment host = new BaseFragment();
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        // Uses request code 1, initial text "hello world" and a limit of 5 characters.
        MultiLineTextInputActivity.start(host, 1, R.string.input, "hello world", 5);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;

        MultiLineTextInputActivity screen = Robolectric.buildActivity(MultiLineTextInputActivity.class, started).setup().get();
        EditText input = screen.findViewById(R.id.et_input);
        TextView counter = screen.findViewById(R.id.tv_limit);
        // The initial text is cut to the limit, so "hello world" becomes "hello", and the counter
        // reads length over limit.
        assertEquals("hello", input.getText().toString());
        assertEquals("5/5", counter.getText().toString());
        // "hi " counts its trailing space, so 3 characters give "3/5".
        input.setText("hi ");
        assertEquals("3/5", counter.getText().toString());

        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The multi-line result keeps the trailing space.
        assertEquals("hi ", shadowOf(screen).getResultIntent().getStringExtra("extra_input"));
    }

    @Test
    public void textInputOffersSuggestionsAndReturnsTrimmedText() {
        // Padded text under a limit of 10, with two suggestions for the completion list.
        Intent start = intent(TextInputActivity.class).putExtra("extra_input", " Maths ").putExtra("extra_limit", 10)
                .putStringArrayListExtra("extra_list", new ArrayList<>(Arrays.asList("Maths", "Music")));
        TextInputActivity screen = Robolectric.buildActivity(TextInputActivity.class, start).setup().get();
        android.widget.AutoCompleteTextView input = screen.findViewById(R.id.atv_input);
        assertEquals(2, input.getAdapter().getCount());

        shadowOf(screen).clickMenuItem(R.id.menu_done);
        // Done returns the text with the padding trimmed.
        assertEquals("Maths", shadowOf(screen).getResultIntent().getStringExtra("extra_input"));
    }

    @Test
    public void toolbarUpClosesTheScreenCancelled() {
        TextInputActivity screen = Robolectric.buildActivity(TextInputActivity.class, intent(TextInputActivity.class)).setup().get();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(true, screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void singleSelectionReturnsTheTappedIndex() {
        Intent start = intent(SingleListSelectionActivity.class).putExtra("extra_selection", 0)
                .putStringArrayListExtra("extra_list", new ArrayList<>(Arrays.asList("A", "B", "C")));
        SingleListSelectionActivity screen = Robolectric.buildActivity(SingleListSelectionActivity.class, start).setup().get();
        ListView list = screen.findViewById(R.id.lv_selection);
        // A single tap sets the result without pressing done, replacing the preselected 0 with 2.
        list.performItemClick(list, 2, 2);

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // -1 is the fallback when the extra is missing, so it cannot match a real index.
        assertEquals(2, shadow.getResultIntent().getIntExtra("extra_selection", -1));
    }
}
