/*
 * Drives LoginActivity in Robolectric with ServerTestBase's server and helpers. The accepted case
 * checks that the user is stored and that SplashScreenActivity routes a volunteer to the
 * dashboard. The refused case checks that the server's message is shown and that nothing is stored
 * or started. Both tests wait on waitFor, because the login request answers on a background
 * thread.
 */
package com.dalviria.swcindore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalviria.swcindore.data.SavedData;
import com.dalviria.swcindore.vol.VolenteerDashboardActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestBase {

    /**
     * Types into both fields and clicks, which only sends the request; each caller waits for its
     * own sign of the reply.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.act_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.act_login_password)).setText(password);
        login.findViewById(R.id.act_login_btn).performClick();
        return login;
    }

    @Test
    public void acceptedLoginIsSavedAndRoutedByRole() {
        final LoginActivity login = login("asha", "deliver123");
        // finish is called only on an accepted login, so isFinishing shows that the reply arrived
        // and was handled.
        waitFor(login::isFinishing);
        // These credentials return a user whose myID is VOL7; the check is on the saved JSON text
        // itself.
        assertTrue(SavedData.getUserData().contains("\"myID\":\"VOL7\""));
        Intent splash = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());

        SplashScreenActivity routed = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // Two seconds of main-looper time let the splash screen's posted work run before its
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(VolenteerDashboardActivity.class.getName(),
                shadowOf(routed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLoginShowsTheServersAnswer() {
        LoginActivity login = login("asha", "wrong");
        // Only the refused path shows a toast, so its appearance marks the reply.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(SavedData.getUserData());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
