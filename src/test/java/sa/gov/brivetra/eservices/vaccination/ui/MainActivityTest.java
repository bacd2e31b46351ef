/*
 * Drives MainActivity under Robolectric. On start it must launch SplashActivity for a result, show
 * the header entries with an upcoming count, and mark the footer tab given in the "tab" extra. The
 * second test follows the mobile gate on the header entries. Before registration a tap opens a
 * number prompt: an invalid number only toasts, and a valid one starts ActivateMobileActivity.
 * After TestData.register the entry opens ChildrenListActivity directly, and a SYNC_FINISHED_OK
 * broadcast refreshes the count.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.TestData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashThenHeaderEntriesAndFooterWithTheGivenTabMarked() {
        // NewsTab is used so that the marked tab differs from Home, which is marked when no tab is
        // given.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("tab", FooterMainView.Tab.NewsTab);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // The splash is started for a result, so it is read from the for-result queue.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNotNull(activity.findViewById(R.id.llChildren));
        assertNotNull(activity.findViewById(R.id.llUpcomingVaccinations));
        assertNotNull(activity.findViewById(R.id.llEService));
        // No child is seeded here, so the count reads zero.
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvUpcomingCount)).getText().toString());

        ImageView news = (ImageView) activity.findViewById(R.id.imgNewsTab);
        assertEquals(R.drawable.ic_tab_list_of_news_hover, shadowOf(news.getDrawable()).getCreatedFromResId());
        // The marked tab's row has no listener, so tapping the current tab does nothing while the
        // other rows stay live.
        assertFalse(activity.findViewById(R.id.llNewsTab).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.llMOHTab).hasOnClickListeners());
    }

    @Test
    public void entriesAskForTheMobileUntilRegisteredAndTheCountFollowsTheSync() throws Exception {
        TestData.newDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Taking the splash off the queue means the null check further down reflects only what the
        // prompt started.
        shadowOf(activity).getNextStartedActivity(); // the splash

        activity.findViewById(R.id.llUpcomingVaccinations).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's view is the EditText itself, so it is cast directly.
        EditText number = (EditText) shadowOf(prompt).getView();
        // This short number must be refused with the mobile_not_valid toast and start nothing,
        // while the twelve-digit number below is accepted.
        number.setText("12345");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.mobile_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.llChildren).performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("966512345678");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A valid number is not stored yet; it is handed to ActivateMobileActivity as the
        // "mobileNumber" extra.
        Intent activation = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivateMobileActivity.class.getName(), activation.getComponent().getClassName());
        assertEquals("966512345678", activation.getStringExtra("mobileNumber"));

        // Once registered, the same entry skips the prompt and opens ChildrenListActivity.
        TestData.register(activity, true, 1);
        activity.findViewById(R.id.llChildren).performClick();
        assertEquals(ChildrenListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Seeds one child whose vaccination must count as upcoming, so the count can go from 0 to
        // 1.
        TestData.childWithVaccinationDueIn(activity, 11, "Sara", 3);
        // The count only changes after this broadcast, and idling delivers it to the activity's
        // receiver before the text is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.SYNC_FINISHED_OK));
        ShadowLooper.idleMainLooper();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvUpcomingCount)).getText().toString());
        // Leaves a fresh database behind, so later tests that skip their own reset don't see this
        // registration and child.
        TestData.newDatabase();
    }
}
