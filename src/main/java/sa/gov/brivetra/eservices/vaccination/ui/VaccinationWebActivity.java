/*
 * Hosts a full-screen WebView on the vaccination e-service page, picking the Arabic or English
 * page from the current app language. Links open inside the same WebView, page progress drives the
 * window's progress indicator, and Back steps through the WebView history before closing. The
 * action-bar home item calls onBackPressed.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;

public class VaccinationWebActivity extends SherlockActivity {
	WebView	webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		Locale.initLocale(this);
		// A window feature must be requested before setContentView, which is called last here.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.activity_eservice_vaccination);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		webView = new WebView(this);
		webView.setLayoutParams(params);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress)
			{
				setProgressBarIndeterminateVisibility(true);
				// WebView reports 0 to 100, while window progress runs 0 to 10000, so 45 becomes
				// 4500. The spinner is hidden at 100.
				setProgress(progress * 100);
				if (progress == 100) {
					setProgressBarIndeterminateVisibility(false);
				}
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the link in this view and returning true keeps each navigated page
				// inside the activity.
				view.loadUrl(url);
				return true;
			}
		});

		// Only Arabic selects the Arabic page; any other language gets the English path.
		if (Locale.getCurrentLanguage(this) == Locale.Language.Arabic) {
			webView.loadUrl("https://www.health-portal.example/eServices/Pages/Vaccination.aspx");
		}
		else {
			webView.loadUrl("https://www.health-portal.example/en/eServices/Pages/Vaccination.aspx");
		}

		setContentView(webView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				// Calls onBackPressed directly rather than onKeyDown, so the WebView history step
				// below is not applied here.
				onBackPressed();
				return true;
			}
		}
		catch (Exception ex) {
			Logger.log(this, "AboutMOHActivity onOptionsItemSelected", ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here: it goes back a page when history allows, and otherwise finishes.
		// Returning true keeps the default Back handling from also running.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (webView.canGoBack() == true) {
					webView.goBack();
				}
				else {
					finish();
				}
				return true;
			}

		return super.onKeyDown(keyCode, event);
	}

}
