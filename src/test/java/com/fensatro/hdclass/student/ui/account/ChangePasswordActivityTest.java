/*
 * Exercises the submit from ChangePasswordActivity's OK menu against the test cloud. Each bad
 * input produces its own toast and leaves the stored hash alone. A valid change stores the new
 * hash and signs out, and an expired token signs out without changing the hash. submit fills the
 * three fields of an already running activity, so one activity can take several attempts in a row.
 */
package com.fensatro.hdclass.student.ui.account;

import android.widget.EditText;

import com.fensatro.hdclass.common.util.PasswordEncryptor;
import com.fensatro.hdclass.student.App;
import com.fensatro.hdclass.student.CloudTest;
import com.fensatro.hdclass.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends CloudTest {

    private ChangePasswordActivity submit(ChangePasswordActivity activity, String old, String fresh, String confirm) {
        ((EditText) activity.findViewById(R.id.et_password)).setText(old);
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(fresh);
        ((EditText) activity.findViewById(R.id.et_confirm_password)).setText(confirm);
        shadowOf(activity).clickMenuItem(R.id.menu_ok);
        return activity;
    }

    @Test
    public void refusesEachBadInput() {
        signIn();
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        // Each row holds old password, new password, confirmation and the expected message string
        // id. The rows are: an empty old password, a mismatched confirmation, a new password equal
        // to the old, one with a hyphen, one of five characters and one of twenty-one characters.
        Object[][] cases = {
                {"", "abc1234", "abc1234", R.string.message_valid_password},
                {"abc123", "abc1234", "abc1235", R.string.message_different_confirm_password},
                {"abc123", "abc123", "abc123", R.string.message_same_new_password},
                {"abc123", "abc-1234", "abc-1234", R.string.message_valid_password},
                {"abc123", "ab123", "ab123", R.string.message_valid_password},
                {"abc123", "abcdefghij0123456789x", "abcdefghij0123456789x", R.string.message_valid_password},
        };
        for (Object[] c : cases) {
            submit(activity, (String) c[0], (String) c[1], (String) c[2]);
            assertEquals(app.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        // After all six refusals the hash is still that of abc123, so none of them changed the
        // password on the server.
        assertEquals(PasswordEncryptor.encrypt("abc123"), cloud.getPasswordHash(studentId));
    }

    @Test
    public void changeSignsOut() {
        signIn();

        ChangePasswordActivity activity = submit(Robolectric.setupActivity(ChangePasswordActivity.class), "abc123", "xyz789", "xyz789");

        assertEquals(SIGN_IN, nextStarted());
        assertEquals(PasswordEncryptor.encrypt("xyz789"), cloud.getPasswordHash(studentId));
        // Signing out also clears the in-memory user, not just the screen.
        assertNull(App.getUserInfo());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredTokenSignsOut() {
        signIn();
        // Tokens expire after sign-in, so the change request fails on the server side. The app
        // answers by signing out, and the old hash stays.
        cloud.expireTokens();

        submit(Robolectric.setupActivity(ChangePasswordActivity.class), "abc123", "xyz789", "xyz789");

        assertEquals(SIGN_IN, nextStarted());
        assertNull(App.getUserInfo());
        assertEquals(PasswordEncryptor.encrypt("abc123"), cloud.getPasswordHash(studentId));
    }
}
