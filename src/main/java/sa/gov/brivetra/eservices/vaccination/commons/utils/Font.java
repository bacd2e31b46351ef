/*
 * Supplies the app's typefaces, both built from the one DejaVuSans file that AppFont loads under
 * this name.
 */
package sa.gov.brivetra.eservices.vaccination.commons.utils;

import android.content.Context;
import android.graphics.Typeface;

import sa.gov.brivetra.eservices.vaccination.commons.AppFont;

/**
 * The app's typefaces. Both come from the one font that AppFont caches (assets/fonts/); the bold
 * one is its bold style.
 */
public class Font {

    /**
     * The asset name passed to AppFont; changing it changes both the light and the bold face.
     */
    public static final String FontName = "DejaVuSans.ttf";

    public static Typeface getLightFont(Context context)
    {
        return AppFont.getInstance(context, FontName).getTypeFace();
    }

    public static Typeface getBoldFont(Context context)
    {
        // Typeface.create derives the bold style from the regular face, so no separate bold font
        // file is needed.
        return Typeface.create(getLightFont(context), Typeface.BOLD);
    }
}
