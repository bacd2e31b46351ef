/*
 * Exercises Logger.log on a real VaccinationWebActivity. The main looper is idled after each call
 * so that anything Logger posts there runs before the asserts. A SoapFault and an IOException each
 * end in a toast with its own message, while any other exception shows a dialog that offers to
 * report it. Accepting that dialog starts a chooser wrapping a send intent. The intent's text
 * starts with the tag passed to log and carries the exception's stack trace.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.ui.VaccinationWebActivity;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void soapAndConnectionErrorsToastAndOtherErrorsOfferTheReportByEmail() {
        // setup() runs the activity through its lifecycle, so it can show toasts and dialogs.
        VaccinationWebActivity activity = Robolectric.buildActivity(VaccinationWebActivity.class).setup().get();

        Logger.log(activity, "Sync", new SoapFault("soap:Server", "Server was unable to process request"));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.SoapErrorConnection), ShadowToast.getTextOfLatestToast());

        Logger.log(activity, "Sync", new IOException("Connection refused"));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.ErrorConnection), ShadowToast.getTextOfLatestToast());
        // Exactly two toasts so far, one for each of the errors above, and neither error opened a
        // dialog.
        assertEquals(2, ShadowToast.shownToastCount());

        Logger.log(activity, "AddChildActivity save", new IllegalStateException("no child"));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.UnexpectedErrorAndSendError), shadowOf(dialog).getMessage().toString());
        // Only pressing the positive button starts the report.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is carried inside the chooser as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("AddChildActivity save"));
        assertTrue(body, body.contains("java.lang.IllegalStateException: no child"));
        // The exception was created in this test, so its trace must include a frame of this class.
        assertTrue(body, body.contains("at " + LoggerTest.class.getName()));
    }
}
