/*
 * Drives ActivateMobileActivity through Robolectric against the stub VaccinationServer. Each test
 * opens the screen for its own mobile number, reads the code the server recorded as sent, and
 * supplies a code either by typing it or through a delivered SMS. A correct code must store the
 * user in VaccinationAppSettingsInfo and start a service whose intent carries
 * syncVaccinationsList. A missing, malformed or wrong code must store nothing and start nothing.
 * The SMS path builds a raw PDU by hand, so the activity's own receiver has to parse the bytes.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.nio.ByteBuffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import sa.gov.brivetra.eservices.vaccination.*;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;
import sa.gov.brivetra.eservices.vaccination.model.*;
import sa.gov.brivetra.eservices.vaccination.webservice.UpdateVaccinationAppSettingsService;
import sa.gov.brivetra.eservices.vaccination.webservice.mobile.RegisterMobileService;
import stubserver.VaccinationServer;

@RunWith(RobolectricTestRunner.class)
public class ActivateMobileActivityTest {

    @Rule
    public final Online online = new Online();

    /**
     * Passes the number in the mobileNumber extra and runs the activity through setup. It then
     * idles the main looper so work posted during startup has run; both tests call
     * VaccinationServer.sentCode right after this, so the code must have been requested by then.
     */
    private static ActivateMobileActivity open(String mobile) {
        ActivateMobileActivity activity = Robolectric.buildActivity(ActivateMobileActivity.class,
                new Intent().putExtra("mobileNumber", mobile)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void typedCodeIsRequiredAndCheckedThenStoresSettingsSyncsCopiesAlertsAndOpensMain() throws Exception {
        // A distinct number per test keeps each test's sent code and server user apart.
        String mobile = "966500000201";
        // a returning user whose alert settings the server keeps
        long userId = (Long) new RegisterMobileService(mobile).call();
        new UpdateVaccinationAppSettingsService(String.valueOf(userId), false, 5).call();

        ActivateMobileActivity activity = open(mobile);
        String code = VaccinationServer.sentCode(mobile);
        EditText codeView = (EditText) activity.findViewById(R.id.tvActivationCode);
        View activate = activity.findViewById(R.id.llActivate);

        // An empty field must be refused with the required error before any code check runs.
        activate.performClick();
        assertEquals(activity.getString(R.string.required), codeView.getError().toString());

        codeView.setText("12 34"); // pasted with a space
        activate.performClick();
        assertEquals(activity.getString(R.string.activation_not_valid), codeView.getError().toString());

        // Chooses a six-digit code that is sure to differ from the sent one: if the real code is
        // 123456 the wrong code is 654321, otherwise it is 123456.
        codeView.setText(code.equals("123456") ? "654321" : "123456");
        activate.performClick();
        // The server check finishes only once the looper idles; after that a refused code must
        // leave no stored settings and no started service.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.activation_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(VaccinationAppSettingsInfo.get(activity));
        assertNull(shadowOf(activity).getNextStartedService());

        codeView.setText(code);
        activate.performClick();
        ShadowLooper.idleMainLooper();
        VaccinationAppSettingsInfo settings = VaccinationAppSettingsInfo.get(activity);
        assertEquals(userId, settings.getUser().getId());
        assertEquals(mobile, settings.getUser().getMobileNumber());
        // The next started service is the sync, marked by the syncVaccinationsList extra.
        Intent sync = shadowOf(activity).getNextStartedService();
        assertTrue(sync.getBooleanExtra("syncVaccinationsList", false));

        // Running the captured sync intent must load the vaccination catalogue and copy the alert
        // settings set at the start, so false and 5 become the two preferences. MainActivity must
        // be started as well.
        Online.sync(sync);
        assertEquals(8, VaccinationGroupInfo.getAll(activity).size());
        assertEquals(35, VaccinationInfo.getAll(activity).size());
        assertEquals(35, VaccinationJointInfo.getAll(activity).size());
        assertFalse(Settings.getBooleanValue(activity, "pref_auto_vaccination_notification", true));
        assertEquals("5", Settings.getValue(activity, "pref_vaccination_notification_period", null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeInAnSmsFromMohActivatesAndOtherSendersAreIgnored() throws Exception {
        String mobile = "966500000202";
        ActivateMobileActivity activity = open(mobile);
        String code = VaccinationServer.sentCode(mobile);

        // Only an SMS from MOH whose entire body is the code activates; another sender, or extra
        // text around the code, leaves nothing stored.
        receiveSms("BANK", code);
        receiveSms("MOH", "CODE " + code); // not the code alone: left for the user to type
        assertNull(VaccinationAppSettingsInfo.get(activity));

        receiveSms("MOH", code);
        assertEquals(mobile, VaccinationAppSettingsInfo.get(activity).getUser().getMobileNumber());
        assertTrue(shadowOf(activity).getNextStartedService().getBooleanExtra("syncVaccinationsList", false));
    }

    /** Delivers an SMS_RECEIVED broadcast carrying a GSM SMS-DELIVER PDU from an alphanumeric sender. */
    private static void receiveSms(String sender, String body) {
        // no SMSC, SMS-DELIVER, sender length in semi-octets, alphanumeric sender; protocol id,
        // 7-bit coding, time stamp, text length in septets
        byte[] from = gsm7(sender), text = gsm7(body);
        // The buffer holds 4 header bytes, the packed sender, 10 more bytes and then the packed
        // text, hence the 14 extra. The sender length counts semi-octets of its 7-bit packing: MOH
        // is 3 × 7 = 21 bits, giving (21 + 3) / 4 = 6, which fills its 3 packed bytes; BANK is 28
        // bits, 7 semi-octets, in 4 bytes.
        byte[] pdu = ByteBuffer.allocate(14 + from.length + text.length)
                .put(new byte[]{0, 4, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0}).put(from)
                .put(new byte[]{0, 0, 0x52, 1, 1, 0x21, 0x43, 0x65, 0, (byte) body.length()}).put(text).array();
        // sent as the phone app sends it, holding BROADCAST_SMS
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"), android.Manifest.permission.BROADCAST_SMS);
        // Lets the activity's receiver finish its work before the caller asserts anything.
        ShadowLooper.idleMainLooper();
    }

    /** Packs digits and capital letters (the same codes in the GSM default alphabet) as 7-bit septets. */
    private static byte[] gsm7(String text) {
        // Walks the bit stream: bit i takes bit i % 7 of character i / 7 and sets bit i % 8 of
        // byte i / 8, so characters sit end to end with no gaps. Three characters need 21 bits,
        // giving (21 + 7) / 8 = 3 bytes, and the unused top bits stay zero.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length() * 7; i++)
            if ((text.charAt(i / 7) >> (i % 7) & 1) != 0)
                packed[i / 8] |= 1 << (i % 8);
        return packed;
    }
}
