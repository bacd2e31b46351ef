/*
 * Builds locale-specific HTML page names, rewrites root-relative links in HTML onto the portal
 * host and opens URLs in an external viewer. Each page-name method chooses a right-to-left file
 * for Arabic and the plain file for every other language.
 */
package sa.gov.brivetra.eservices.vaccination.commons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;

public class Helper {
	public static String replaceHTMLRelativePathToMOHUrl(String htmlText) {
		// Null and empty input are returned unchanged.
		if (htmlText == null || htmlText.isEmpty()) {
			return htmlText;
		}

		return htmlText.replaceAll("href=\"/", "href=\"http://health.example/")
				.replaceAll("src=\"/", "src=\"http://health.example/");
	}
	
	

	public static String getEmptyHTMLPageName(Context context) {
		String emptyPageName = null;
		Locale.Language language = Locale.getCurrentLanguage(context);
		if (language == Locale.Language.Arabic) {
			emptyPageName = "index-rtl.html";
		} else {
			emptyPageName = "index.html";
		}

		return emptyPageName;
	}

	public static String getAboutHTMLPageName(Context context) {
		String pageName = null;
		Locale.Language language = Locale.getCurrentLanguage(context);
		if (language == Locale.Language.Arabic) {
			pageName = "moh_about_rtl.html";
		} else {
			pageName = "moh_about.html";
		}
		return pageName;
	}

	public static String getMOHNumberHTMLPageName(Context context) {
		String pageName = null;
		Locale.Language language = Locale.getCurrentLanguage(context);
		if (language == Locale.Language.Arabic) {
			pageName = "moh_number_rtl.html";
		} else {
			pageName = "moh_number.html";
		}
		
		return pageName;
	}
	
	/**
	 * path must be a full URI that some installed app can view, or startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void startSocialNetworkActivity(Context context,String path)
	{
	  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
	  // NEW_TASK lets a context that is not an activity, such as the application context, start
	  // the activity.
	  browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  context.startActivity(browserIntent);
	}
}
