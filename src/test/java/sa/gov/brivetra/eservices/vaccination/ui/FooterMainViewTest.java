/*
 * Checks the footer tab bar inside MainActivity. Tapping each of the four in-app tabs must start
 * MainActivity again, with the tab enum as the "tab" extra. The test feeds that intent back
 * through newIntent, and only the chosen tab may then show its hover icon and lose its click
 * listener. The settings row opens SettingsActivity. The portal row opens a view intent whose
 * address follows the language preference.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.TestData;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class FooterMainViewTest {

    @Before
    public void setUp() throws Exception {
        TestData.newDatabase();
    }

    @Test
    public void eachTabReachesItsTarget() {
        // tab, its row, its image, the hover icon that marks it
        Object[][] tabs = {
            {FooterMainView.Tab.HomeTab, R.id.llMOHTab, R.id.imgMOHTab, R.drawable.ic_tab_home_hover},
            {FooterMainView.Tab.EelectronicServicesTab, R.id.llEelectronicServicesTab, R.id.imgEelectronicServicesTab, R.drawable.ic_tab_eservice_hover},
            {FooterMainView.Tab.MOHNumbersTab, R.id.llMOHNumbersTab, R.id.imgMOHNumbersTab, R.drawable.ic_tab_moh_numbers_hover},
            {FooterMainView.Tab.NewsTab, R.id.llNewsTab, R.id.imgNewsTab, R.drawable.ic_tab_list_of_news_hover},
        };
        // Home is marked first; each tap then marks its tab alone, and the others stay tappable
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The index runs 1 to 4 and is taken modulo 4, so the taps go EelectronicServicesTab,
        // MOHNumbersTab, NewsTab and finally HomeTab at index 0. Home comes last because it is
        // marked at launch, and its row only has a listener once another tab is marked.
        for (int i = 1; i <= tabs.length; i++) {
            Object[] tab = tabs[i % tabs.length];
            // Clearing the queue makes the next read return this tap's intent, not one left over
            // from launch or from the previous tap.
            shadowOf(main.get()).clearNextStartedActivities();
            // performClick returns true only when a click listener ran, so this also proves the
            // row was tappable while another tab was marked.
            assertTrue(main.get().findViewById((Integer) tab[1]).performClick());
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tab[0], intent.getSerializableExtra("tab"));
            // newIntent hands the intent to the same activity, so the same views are checked after
            // the re-marking. Idling then runs anything that was posted to the main looper.
            main.newIntent(intent);
            ShadowLooper.idleMainLooper();
            for (Object[] other : tabs) {
                ImageView image = (ImageView) main.get().findViewById((Integer) other[2]);
                // getCreatedFromResId gives the resource the image was set from. It must match the
                // hover icon only for the chosen tab.
                assertEquals(other == tab, other[3].equals(shadowOf(image.getDrawable()).getCreatedFromResId()));
                assertEquals(other != tab, main.get().findViewById((Integer) other[1]).hasOnClickListeners());
            }
        }

        // Settings and portal are not MainActivity tabs, so they start other activities and are
        // checked apart from the loop.
        main.get().findViewById(R.id.llSettingTab).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        main.get().findViewById(R.id.llPortalTab).performClick();
        Intent browser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With the default language the portal opens the site root.
        assertEquals("http://www.brivetra.gov.sa", browser.getDataString());

        // Language value "3" is stored, and a new activity is set up afterwards; its portal row
        // must then open the English page.
        Settings.setValue(RuntimeEnvironment.getApplication(), "pref_app_language", "3");
        MainActivity english = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new activity's own launch intents may still be queued, so they are cleared before
        // the portal tap is read.
        shadowOf(english).clearNextStartedActivities();
        english.findViewById(R.id.llPortalTab).performClick();
        assertEquals("http://www.brivetra.gov.sa/en/", shadowOf(english).getNextStartedActivity().getDataString());
    }
}
