/*
 * Shows a splash layout whose logo starts spinning shortly after start, and finishes with
 * RESULT_OK after a fixed delay. Two Runnables posted on one Handler drive the timing: one rotates
 * the logo, and the other closes the activity with a fade transition.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;

public class SplashActivity extends Activity {

	// Logo attributes
	private ImageView	ivlogin;
	//Handler
	private Handler		logoHandler	= new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);
			Locale.initLocale(this);
			setContentView(R.layout.activity_splash);
			// Must follow setContentView, since it looks up the logo view in that layout.
			initMembers();
			// Close the splash after a delay
			logoHandler.postDelayed(msplashTimeTask, 4000);
		}
		catch (Exception ex) {
			Logger.log(this, "MainActivity onCreate", ex);
		}
	}

	@Override
	protected void onPause()
	{
		try {
			super.onPause();
			// Drops a pending rotation if the activity pauses within 300 ms of onStart.
			logoHandler.removeCallbacks(mUpdateLogoTimeTask);
		}
		catch (Exception ex) {
			Logger.log(this, "LoginActivity onStart", ex);
		}
	}

	@Override
	protected void onStart()

	{
		try {
			// The rotation is posted only above HONEYCOMB, because ObjectAnimator and the
			// rotationY property need that API level.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				logoHandler.postDelayed(mUpdateLogoTimeTask, 300);
			}
		}
		catch (Exception ex) {
			Logger.log(this, "LoginActivity onStart", ex);
		}
		super.onStart();
	}

	private Runnable	mUpdateLogoTimeTask	= new Runnable() {
												@Override
												@SuppressLint("NewApi")
												public void run()
												{
													updateLogo();
												}
											};

	/**
	 * Posted 4000 ms after onCreate; a failure while closing is logged instead of escaping the
	 * Handler callback.
	 */
	private Runnable	msplashTimeTask		= new Runnable() {
												@Override
												public void run()
												{
													try {
														closeActivity();
													}
													catch (Exception ex) {
														Logger.log(SplashActivity.this, "msplashTimeTask run", ex);
													}
												}
											};

	/*****************************************************************
	 * 
	 * Animation Methods
	 * 
	 ********************************************************************/

	private void initMembers()
	{
		ivlogin = (ImageView) findViewById(R.id.ivlogin);
	}

	/**
	 * Rotates the logo around its Y axis
	 */
	@SuppressLint("NewApi")
	private void updateLogo()
	{
		// Turns the logo once, from 0 to 360 degrees, over 8000 ms. The activity finishes about 4
		// s after onCreate, before the turn completes.
		ObjectAnimator anim = ObjectAnimator.ofFloat(ivlogin, "rotationY", 0.0f, 360.0f);
		anim.setTarget(ivlogin);
		anim.setDuration(8000);
		anim.start();
	}

	/*****************************************************************
	 * 
	 * Activity Methods
	 * 
	 ********************************************************************/

	/**
	 * Finish the Activity
	 */
	public void closeActivity()
	{
		// Returns an empty intent with RESULT_OK to a caller that started this screen for a
		// result. The transition override comes after finish so that the fades replace the default
		// exit animation.
		Intent retIntent = new Intent();
		setResult(RESULT_OK, retIntent);
		finish();
		overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
	}

}
