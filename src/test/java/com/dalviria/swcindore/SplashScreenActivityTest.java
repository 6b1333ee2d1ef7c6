/*
 * Drives SplashScreenActivity under Robolectric and checks where it routes by reading the intents
 * it starts. Time is moved forward on the paused main looper instead of waiting in real time. A
 * guest goes to the public page and a saved user goes by role. A tap starts the public page at
 * once and cancels the timed route.
 */
package com.dalviria.swcindore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalviria.swcindore.don.DonorActivity;
import com.dalviria.swcindore.vol.VolenteerDashboardActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenActivityTest extends ServerTestBase {

    /**
     * Asserts that nothing starts before any time passes, then idles two seconds of clock and
     * returns the intent started, or null. getNextStartedActivity removes what it returns, so each
     * call reports only new starts.
     */
    private Intent routeAfterTwoSeconds() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void guestGoesToThePublicPage() {
        assertEquals(WebViewActivity.class.getName(), routeAfterTwoSeconds().getComponent().getClassName());
    }

    @Test
    public void savedUserIsRoutedByRole() {
        signIn(VOLUNTEER);
        // Role 3 routes to the volunteer dashboard, with the numeric id and myID passed as string
        // extras, "7" and "VOL7".
        Intent in = routeAfterTwoSeconds();
        assertEquals(VolenteerDashboardActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("7", in.getStringExtra("vol_id"));
        assertEquals("VOL7", in.getStringExtra("vol_myid"));

        signIn(DONOR);
        in = routeAfterTwoSeconds();
        assertEquals(DonorActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("8", in.getStringExtra("doner_id"));
        assertEquals("DON8", in.getStringExtra("doner_myid"));

        // Role 1 is neither volunteer nor donor, so nothing may start.
        signIn("{\"id\":9,\"myID\":\"ADM9\",\"role\":1}");
        assertNull(routeAfterTwoSeconds());
    }

    @Test
    public void openNextSkipsTheWaitOnce() {
        signIn(VOLUNTEER);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Child 0 of the content frame is the layout's root view, and performClick returning true
        // shows that a listener is set on it. Even for a volunteer, the tap opens the public page.
        assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).performClick());
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Idling past the two-second wait starts nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
