/*
 * Checks the page that guests reach. Its WebView must load Urls.HOME, and its drawer must hide the
 * user's name and lead to login. Neither test signs anyone in.
 */
package com.dalviria.swcindore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends ServerTestBase {

    @Test
    public void showsThePublicPage() {
        WebViewActivity page = Robolectric.setupActivity(WebViewActivity.class);
        // The WebView is expected as the first child of act_front_content. ShadowWebView records
        // the last URL passed to loadUrl.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.act_front_content)).getChildAt(0);
        assertEquals(Urls.HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void drawerHidesTheHeaderNameAndItsLoginItemOpensLogin() {
        WebViewActivity page = Robolectric.setupActivity(WebViewActivity.class);
        ((DrawerLayout) page.findViewById(R.id.act_front_drawer)).openDrawer(GravityCompat.START, false);
        NavigationView nav = page.findViewById(R.id.nav_view);
        assertEquals(View.GONE, nav.findViewById(R.id.nav_header_name).getVisibility());

        // Selecting the login item must start LoginActivity and finish this page.
        nav.getMenu().performIdentifierAction(R.id.action_login, 0);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
