/*
 * Stores the application context in a static field on startup and initialises the locale;
 * getAppContext returns null until onCreate has run.
 */
package sa.gov.brivetra.eservices.vaccination.commons;

import android.app.Application;
import android.content.Context;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;

public class MOHApp extends Application {
	private static Context context;

	public void onCreate() {
		super.onCreate();
		MOHApp.context = getApplicationContext();
		
		Locale.initLocale(this);
	}

	public static Context getAppContext() {
		return MOHApp.context;
	}
}
