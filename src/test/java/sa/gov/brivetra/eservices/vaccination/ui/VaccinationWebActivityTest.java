/*
 * Checks that VaccinationWebActivity loads the vaccination page for the language preference. It
 * also checks that the activity opens followed links in its own WebView. Back must step through
 * the WebView history before closing the activity. The test pushes each loaded page into the
 * shadow history itself, so Back first sees two entries and then one.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VaccinationWebActivityTest {

    @Test
    public void loadsThePageOfTheLanguageAndBackWalksHistoryThenCloses() {
        // With no language preference set, the page without the /en/ segment is loaded.
        VaccinationWebActivity arabic = Robolectric.buildActivity(VaccinationWebActivity.class).setup().get();
        assertEquals("https://www.health-portal.example/eServices/Pages/Vaccination.aspx",
                shadowOf(arabic.webView).getLastLoadedUrl());

        // The preference is changed before a second activity is built, and that activity must load
        // the /en/ page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_app_language", "3").commit();
        VaccinationWebActivity english = Robolectric.buildActivity(VaccinationWebActivity.class).setup().get();
        WebView web = english.webView;
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.health-portal.example/en/eServices/Pages/Vaccination.aspx", shadow.getLastLoadedUrl());

        // the pages the WebView has shown (ShadowWebView keeps the history the real WebView records)
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        // Calling the client directly shows that a followed link is loaded in the same WebView;
        // the return value is not checked.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.health-portal.example/en/other.aspx");
        assertEquals("https://www.health-portal.example/en/other.aspx", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());

        // Two history entries exist, so the first Back makes one goBack call and the activity
        // keeps running.
        english.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("https://www.health-portal.example/en/eServices/Pages/Vaccination.aspx",
                web.copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(english.isFinishing());
        // Only one entry is left, so Back makes no further goBack call (the count stays 1) and the
        // activity finishes instead.
        english.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(english.isFinishing());
    }
}
