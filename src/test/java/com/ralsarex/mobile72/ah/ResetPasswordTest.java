/*
 * Tests the password-reset screen through its form. The reset helper types the account and, when
 * no code is given, requests one and waits for the test servers to hold it. It then fills both
 * password fields, submits and waits for the toast, returning its text. One test sets a new
 * password, logs in with it and then restores the seed password. The other expects refusals for
 * unequal passwords and for a wrong code.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ralsarex.mobile72.ah.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class ResetPasswordTest extends AppTestBase {

    /**
     * Expected toasts are read from the app's own string resources, so the checks follow the
     * resource text rather than a copy of it.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Fills the form and submits it; returns the toast the screen answers with. */
    private static String reset(String account, String code, String first, String second) throws Exception {
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_username)).setText(account);
        // A null code means "use the real one": tap the request button, then wait until the
        // servers report a code for this account.
        if (code == null) {
            screen.findViewById(R.id.get_verification_code_btn).performClick();
            final String name = account;
            await("the code", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return servers.verificationCode(name) != null;
                }
            });
            code = servers.verificationCode(account);
        }
        ((EditText) screen.findViewById(R.id.input_varification_code)).setText(code);
        ((EditText) screen.findViewById(R.id.input_new_password)).setText(first);
        ((EditText) screen.findViewById(R.id.input_conform_new_password)).setText(second);
        // Clearing earlier toasts makes the wait below finish only on the answer to this submit.
        ShadowToast.reset();
        screen.findViewById(R.id.title_btn_right_text).performClick();
        await("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aNewPasswordSetWithTheCodeLogsIn() throws Exception {
        assertEquals(text(R.string.reset_password_succed), reset("teacher2", null, "654321", "654321"));
        try {
            assertTrue(login("teacher2", "654321") != null);
        } finally {
            assertEquals(text(R.string.reset_password_succed), reset("teacher2", null, "123456", "123456"));
        }
    }

    @Test
    public void unequalPasswordsAndAWrongCodeAreRefused() throws Exception {
        // The mismatch is reported even with a dummy code, so the equality check answers before
        // the code matters.
        assertEquals(text(R.string.password_not_equal), reset("teacher2", "0000", "1", "2"));
        String answer = reset("teacher2", "0000", "654321", "654321");
        // The wording for a wrong code is not pinned; any non-empty toast other than the success
        // text passes.
        assertTrue(answer, !answer.equals(text(R.string.reset_password_succed)) && answer.length() > 0);
    }
}
