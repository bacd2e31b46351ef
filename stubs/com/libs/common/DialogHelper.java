// Stand-in for the com.libs.common helper library's dialogs: only the members this app calls.
package com.libs.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class DialogHelper {

    public static final int Result_YES = 1;
    public static final int Result_NO = 0;

    /** Shows a Yes/No dialog and sends Result_YES or Result_NO to the handler as the message's what. */
    public static void confirm(Context context, String title, String message, final Handler handler) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(Result_YES);
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(Result_NO);
                    }
                })
                .show();
    }
}
