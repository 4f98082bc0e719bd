/*
 * Drives the in-app web page screen through the app host against LoanServer, reaching it by clicks
 * from the personal tab. Each test checks the URL the web view loaded, whether a session cookie
 * was set for it, and what the server returns for that URL. web() fetches the current screen's web
 * view. loaded() imitates a finished page load, and page() then requests the web view's original
 * URL over plain HTTP. Both tests call loaded() before page(), so the URL it fetches is the entry
 * loaded() pushed into history.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.HttpUrl;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.LoanServer;

public class OtherWebActivityTest extends AppTest {

    private WebView web() {
        return host.current().findViewById(R.id.pull_webview);
    }

    /** The page the web view shows, as the server serves it. */
    private String page() throws IOException {
        // The 200 check makes a missing page fail here, not as a body that lacks the expected
        // text.
        HttpURLConnection c = (HttpURLConnection) new URL(web().getOriginalUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 because the assertions search it for Chinese text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page loads as the web view would: it enters the history and the app's client hears of it. */
    private void loaded(String url) {
        ShadowWebView web = shadowOf(web());
        // Pushing the entry first lets back navigation and getOriginalUrl reflect the page before
        // the app's client reacts to onPageFinished.
        web.pushEntryToHistory(url);
        web.getWebViewClient().onPageFinished(web(), url);
        // Settling runs whatever the client queued in response to the finished load.
        host.settle();
    }

    @Test
    public void aLoggedInUsersCookieGoesToThePageAndBackWalksThroughItsHistory() throws IOException {
        // The session is created on the server and saved as the app's login before home() runs, so
        // the app starts logged in.
        LoanServer.User user = server.addUser("13700000001", "abc123");
        String session = server.session(user);
        host.savedLogin(session);
        home();
        host.click(R.id.rb3);
        Activity web = host.click(R.id.ll_qa);
        assertEquals(OtherWebActivity.class, web.getClass());
        assertEquals("常见问题", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(HttpUrl.getInstance().PROBLEMS, shadowOf(web()).getLastLoadedUrl());
        // The app must copy the session into the cookie manager under the page's URL, so the
        // server sees the logged-in user.
        assertTrue(CookieManager.getInstance().getCookie(HttpUrl.getInstance().PROBLEMS).contains("JSESSIONID=" + session));
        loaded(HttpUrl.getInstance().PROBLEMS);
        assertTrue(page().contains("问题反馈"));

        // Calling shouldOverrideUrlLoading directly stands for a link tap inside the page; the
        // next assertion shows that the client loads the URL in the same web view.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), HttpUrl.getInstance().FOUND);
        assertEquals(HttpUrl.getInstance().FOUND, shadowOf(web()).getLastLoadedUrl());
        loaded(HttpUrl.getInstance().FOUND);
        assertTrue(page().contains("常见问题"));
        // Back steps to the previous history entry instead of leaving the screen.
        host.back();
        assertEquals(HttpUrl.getInstance().PROBLEMS, web().getOriginalUrl());
        // The title-bar back button finishes the screen even though the web view still has
        // history.
        host.click(R.id.iv_back);
        assertTrue(web.isFinishing());
        assertEquals(HomeActivity.class, host.current().getClass());
    }

    @Test
    public void theRegistrationAgreementShowsWithoutButtonsOrCookies() throws IOException {
        home();
        host.click(R.id.rb3);
        host.click(R.id.tv_login);
        host.click(R.id.tv_edit);
        host.click(R.id.tv_register_agree);
        assertEquals(HttpUrl.getInstance().REGISTRATION_AGREEMENT, shadowOf(web()).getLastLoadedUrl());
        // This page is opened with the edit and bt1 buttons hidden.
        assertFalse(host.current().findViewById(R.id.tv_edit).isShown() || host.current().findViewById(R.id.bt1).isShown());
        // No user logs in during this test, so no cookie is stored for the agreement URL.
        assertNull(CookieManager.getInstance().getCookie(HttpUrl.getInstance().REGISTRATION_AGREEMENT));
        loaded(HttpUrl.getInstance().REGISTRATION_AGREEMENT);
        assertTrue(page().contains("注册协议"));
        // Leaving the page returns to the registration screen that opened it.
        host.back();
        assertEquals(RegisterActivity.class, host.current().getClass());
    }
}
