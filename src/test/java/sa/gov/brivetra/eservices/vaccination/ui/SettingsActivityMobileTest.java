/*
 * Changes the registered mobile number from the settings screen against VaccinationServer, with
 * the Online rule applied around the test. A number already activated by another user is refused
 * with a toast. A free number brings up a code prompt, and entering the code the server sent must
 * keep the same user id and store the new number. It must also show the success toast and start
 * VaccinationSyncService.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.widget.EditText;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import sa.gov.brivetra.eservices.vaccination.*;
import sa.gov.brivetra.eservices.vaccination.commons.ui.CustomEditTextPreference;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.sync.VaccinationSyncService;
import stubserver.VaccinationServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityMobileTest {

    /**
     * As a JUnit rule, Online wraps every test in this class with its setup and teardown.
     */
    @Rule
    public final Online online = new Online();

    @Test
    public void newMobileInUseIsRefusedElseItsCodeActivatesItStoresItAndSyncs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The returned settings supply the user id that must survive the number change.
        VaccinationAppSettingsInfo settings = Online.store(context, "966500000401");
        Online.activate("966500000402"); // another user's number
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Looking up a preference on the activity is deprecated API, hence the suppression.
        @SuppressWarnings("deprecation")
        CustomEditTextPreference mobile = (CustomEditTextPreference) activity.findPreference("pref_vaccination_mobile");

        enter(mobile, "966500000402");
        assertEquals(activity.getString(R.string.mobile_used), ShadowToast.getTextOfLatestToast());

        enter(mobile, "966500000403");
        // A free number makes the activity show its own code dialog. sentCode reads back the code
        // the server issued for that number, so the test never fixes a code itself.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(prompt).getView()).setText(VaccinationServer.sentCode("966500000403"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the activation reply, the store and the toast finish before the checks.
        ShadowLooper.idleMainLooper();
        VaccinationAppSettingsInfo stored = VaccinationAppSettingsInfo.get(context);
        assertEquals(settings.getUser().getId(), stored.getUser().getId());
        assertEquals("966500000403", stored.getUser().getMobileNumber());
        assertEquals(activity.getString(R.string.mobile_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(VaccinationSyncService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /** Types number into the mobile preference's dialog and presses OK. */
    private static void enter(CustomEditTextPreference preference, String number) {
        // show() opens the preference's dialog as a tap would. The text goes into the preference's
        // own EditText before OK, so the positive button commits that value.
        preference.show();
        preference.getEditText().setText(number);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work, toasts and dialogs posted by the change listener settle before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
