/*
 * Checks whether a service of a given class is running by scanning the system's list of running
 * services.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import android.app.ActivityManager;
import android.content.Context;

public class App {

    /**
     * True when a service of this class name is running.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, String className)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the loop returns at the first one
        // whose component class name equals className exactly.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
