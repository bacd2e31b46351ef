/*
 * Maps the screen-size bits of the current configuration to a ScreenSizes value, falling back to
 * NORMAL for any size it does not list.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import android.content.Context;
import android.content.res.Configuration;

public class Screen {

    public static enum ScreenSizes
    {
        XLARGE, LARGE, NORMAL, SMALL
    }

    public static ScreenSizes getScreenSize(Context context)
    {
        ScreenSizes screenSize = ScreenSizes.NORMAL;
        // The mask keeps only the size bits and drops the other flags packed into screenLayout.
        int screenLayoutSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayoutSize)
        {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSize = ScreenSizes.LARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSize = ScreenSizes.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSize = ScreenSizes.SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSize = ScreenSizes.XLARGE;
                break;
            // For example, SCREENLAYOUT_SIZE_UNDEFINED ends up as NORMAL.
            default:
                screenSize = ScreenSizes.NORMAL;
        }
        return screenSize;
    }
}
