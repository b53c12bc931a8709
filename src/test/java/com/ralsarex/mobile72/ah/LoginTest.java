/*
 * Checks login against the test servers. A first login ends on the hint screen and a later one on
 * the main screen, and each login replaces the current account while the saved accounts pile up. A
 * wrong password leaves no account and starts nothing. Other tests cover the waiting dialog's
 * cancel hook and the chat token request made for an account name with a trailing space.
 */
package com.ralsarex.mobile72.ah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ralsarex.mobile72.ah.activity.HintActivity;
import com.ralsarex.mobile72.ah.activity.LoginActivity;
import com.ralsarex.mobile72.ah.activity.MainActivity;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.clazzwork.LoginResult;
import com.ralsarex.mobile72.ah.task.clazzwork.LoginTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

    @Test
    public void aTeacherThenAParentLogIn() throws Exception {
        // The teacher's first login ends on the hint screen and stores a non-empty chat token.
        assertTrue(login("teacher", "123456") instanceof HintActivity);
        Account teacher = SchoolApp.getInstance().getAccountManager().getAccount();
        assertEquals("王老师", teacher.getUserName());
        assertEquals(1001, teacher.getUserId());
        assertEquals("一年级(1)班", teacher.getClassName());
        assertFalse(SchoolApp.getInstance().getClazzWorkToken().isEmpty());

        // Only the first login shows the hints; the parent's current class is the child's.
        assertTrue(login("parent", "123456") instanceof MainActivity);
        Account parent = SchoolApp.getInstance().getAccountManager().getAccount();
        assertEquals("parent", parent.getAccountName());
        assertEquals(3, parent.getUserType());
        assertEquals(3001, parent.getUserId());
        assertEquals(2001, parent.getClassId());
        // Each account that has logged in is kept, so two are stored after these two logins.
        assertEquals(2, SchoolApp.getInstance().getDataSource().getAccounts().length);

        // The login screen offers the saved accounts, the last one filled in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("parent", ((EditText) again.findViewById(R.id.input_username)).getText().toString());
    }

    /** A waiting dialog that counts the calls of its cancel hook. */
    public static class CountingDialog extends ProgressDialogFragment {
        /**
         * Static, so it outlives the dialog instance and counts across tests; the test sets it to
         * 0 before use.
         */
        static int cancels;

        @Override
        protected void onCancel() {
            cancels++;
        }
    }

    @Test
    public void backOnAWaitingDialogCallsItsCancelHook() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CountingDialog.cancels = 0;
        CountingDialog dialog = login.showDialog(CountingDialog.class);
        idle();
        // Pressing back on the shown dialog must call onCancel exactly once.
        dialog.getDialog().onBackPressed();
        idle();
        assertEquals(1, CountingDialog.cancels);
    }

    @Test
    public void theChatLoginTakesAnAccountNameWithASpace() throws Exception {
        // The account name keeps its trailing space, and the request is run synchronously without
        // any screen. The server still answers with a token.
        LoginResult result = new LoginTask(RequestUtils.createLoginClazzWorkParams("parent ")).syncExecute();
        assertFalse(result.token.isEmpty());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText("teacher");
        ((EditText) login.findViewById(R.id.input_password)).setText("654321");
        login.findViewById(R.id.login).performClick();
        await("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // After the failed login no next screen is started and no current account is set.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(SchoolApp.getInstance().getAccountManager().getAccount());
    }
}
