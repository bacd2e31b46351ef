/*
 * Holds one Typeface loaded from assets/fonts for the whole process. The first getInstance call
 * builds it, and later calls ignore fontName and return the same font until clear() resets the
 * holder.
 */
package sa.gov.brivetra.eservices.vaccination.commons;

import android.content.Context;
import android.graphics.Typeface;

public class AppFont {
	private static AppFont _appFont = null;
	private Typeface _typeFace = null;

	private AppFont(Context context, String fontName) {
		_typeFace = Typeface.createFromAsset(context.getAssets(),
				String.format("fonts/%s", fontName));
	}

	public static AppFont getInstance(Context context, String fontName) {
		if (_appFont == null) {
			_appFont = new AppFont(context, fontName);
		}

		return _appFont;
	}

	public Typeface getTypeFace() {
		return _typeFace;
	}

	public static void clear() {
		_appFont = null;
	}
}
