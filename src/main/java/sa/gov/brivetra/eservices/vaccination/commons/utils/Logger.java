/*
 * Logs an exception to the Android log under the tag "Vaccination" and can optionally tell the
 * user on the UI thread. SOAP faults and connection or XML parse errors get a toast. Any other
 * exception gets a confirmation dialog that, if accepted, opens an e-mail containing the message
 * and the stack trace. When a message is shown, context must be an Activity, because it is cast to
 * one.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.libs.common.CommonHelper;
import com.libs.common.DialogHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import sa.gov.brivetra.eservices.vaccination.R;

public class Logger {
	
	public static void log(Context context, String message, Exception ex)
	{
		// This overload always shows a message to the user.
		log(context, message, ex, true);
	}

	public static void log(final Context context, final String message, final Exception ex, boolean showMsg)
	{
		Log.e("Vaccination", message, ex);

		if (showMsg)
		{
            ((Activity)context).runOnUiThread(new Runnable() {
                // Toasts and dialogs are created inside runOnUiThread, so callers on worker
                // threads can use log.
                public void run() {
                    // SoapFault is tested before IOException because ksoap2's SoapFault extends
                    // IOException; in the other order it would receive the generic connection
                    // text.
                    if (ex instanceof SoapFault) {
                        CommonHelper.showToast(context,
                                context.getString(R.string.SoapErrorConnection));
                    } else if (ex instanceof IOException) {
                        CommonHelper.showToast(context, context.getString(
                                R.string.ErrorConnection));
                    } else if (ex instanceof XmlPullParserException) {
                        // XML parse errors show the same text as I/O errors.
                        CommonHelper.showToast(context, context.getString(
                                R.string.ErrorConnection));
                    } else {
                        // Unexpected error: offer to send the stack trace by e-mail
                        DialogHelper.confirm(context, context.getString(
                                R.string.Error), context
                                .getString(R.string.UnexpectedErrorAndSendError),
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // Only a YES answer sends the report; any other result
                                        // just falls through to super.
                                        if (msg.what == DialogHelper.Result_YES) {
                                            final StringWriter sw = new StringWriter();
                                            final PrintWriter pw = new PrintWriter(sw);
                                            // printStackTrace writes into the StringWriter, which
                                            // turns the full trace into a string.
                                            ex.printStackTrace(pw);

                                            String ErrorMessage = sw.toString();
                                            // The format call substitutes "Vaccination" for %s.
                                            // The resulting title is passed as both the subject
                                            // and the last argument of sendEmail.
                                            String title = String
                                                    .format("Agency >> Vaccination >> Android >> %s >> Error",
                                                            "Vaccination");
                                            // The body is the caller's message, then a dashed
                                            // separator, then the stack trace.
                                            ErrorMessage = message + "  "
                                                    + "---------------------------------------" + "  "
                                                    + ErrorMessage;

                                            CommonHelper.sendEmail(
                                                    context,
                                                    new String[]{"support@app.example"},
                                                    title, ErrorMessage,
                                                    title);
                                        }
                                        super.handleMessage(msg);
                                    }
                                });
                    }
                }

            });
		}
	}

}
