// Stand-in for the com.libs.common helper library: only the members this app calls.
package com.libs.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonHelper {

    public static boolean stringIsNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Parses text with the pattern; null text gives null. */
    public static Date getDate(String date, String format) throws ParseException {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format).parse(date);
    }

    /** Formats the date with the pattern in the default locale; a null date gives null. */
    public static String getDateAsString(Date date, String format) throws ParseException {
        return getDateAsString(date, format, Locale.getDefault());
    }

    /** Formats the date with the pattern in the given locale; a null date gives null. */
    public static String getDateAsString(Date date, String format, Locale locale) throws ParseException {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format, locale).format(date);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int res, int duration, int gravity) {
        Toast toast = Toast.makeText(context, res, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static boolean isOnline(Context context) {
        return isOnline(context, false);
    }

    /** True when the active network is connected; when offline and showMessage, toasts ErrorConnection. */
    public static boolean isOnline(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        if (!online && showMessage) {
            showToast(context, context.getString(R.string.ErrorConnection));
        }
        return online;
    }

    public static void sendEmail(Context context, String[] to, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
