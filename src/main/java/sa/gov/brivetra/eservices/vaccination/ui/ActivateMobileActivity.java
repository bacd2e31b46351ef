/*
 * Screen that completes mobile registration: on creation it asks the server to register the number
 * passed in the intent, then takes an activation code typed by the user or read from an incoming
 * SMS. It sends the code to the activation service, stores the returned app settings and starts
 * VaccinationSyncService with reference-list syncing turned on. One progress dialog, _dialog, is
 * created by each service task and stays open with a changed message until the sync result arrives
 * through _syncReceiver. A successful sync copies notification preferences from the stored
 * settings and opens MainActivity. A failed sync resets all local data and shows a connection
 * error.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.libs.common.CommonHelper;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Font;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Settings;
import sa.gov.brivetra.eservices.vaccination.commons.webservice.ServiceCallTask;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationAppSettingsInfo;
import sa.gov.brivetra.eservices.vaccination.sync.VaccinationSyncService;
import sa.gov.brivetra.eservices.vaccination.webservice.mobile.ActivateMobileService;
import sa.gov.brivetra.eservices.vaccination.webservice.mobile.RegisterMobileService;

public class ActivateMobileActivity extends SherlockActivity 
{
	private String _mobileNumber;
	/**
	 * Shared by both service tasks and the sync receiver; each task's onPreExecute replaces it,
	 * and the receiver dismisses whichever one is current.
	 */
	private ProgressDialog _dialog;
	/**
	 * These are the local broadcast actions VaccinationSyncService sends; its global broadcasts
	 * use different action strings that this screen does not register for.
	 */
	public static final String SYNC_FINISHED_OK = "sa.gov.brivetra.eservices.vaccination.ui.SYNC_FINISHED_OK";
    public static final String SYNC_FINISHED_ERROR = "sa.gov.brivetra.eservices.vaccination.ui.SYNC_FINISHED_ERROR";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		Locale.initLocale(this);
		setTitle(R.string.activity_activate_mobile_label);
		setContentView(R.layout.activity_activate_mobile);		
		_mobileNumber = getIntent().getStringExtra("mobileNumber");
		
		initActionBar();
		initViews();
		
		// Registration starts as soon as the screen is built; only a failure matters here, since
		// it sends the user back.
		callRegisterWebService(_mobileNumber);		
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // Requiring BROADCAST_SMS on the sender limits this receiver to the system's SMS
	    // broadcast.
	    registerReceiver(_smsReceiver, new IntentFilter(SMS_RECEIVED), android.Manifest.permission.BROADCAST_SMS, null);

	    IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SYNC_FINISHED_OK);
        intentFilter.addAction(SYNC_FINISHED_ERROR);
        LocalBroadcastManager.getInstance(this).registerReceiver(_syncReceiver, intentFilter);
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    // Mirrors the two registrations in onResume, so neither receiver fires while the screen is
	    // paused.
	    unregisterReceiver(_smsReceiver);
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(_syncReceiver);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            switch (item.getItemId())
            {
            case android.R.id.home:
                onBackPressed();
                return true;
            }
        }
        catch(Exception ex)
        {
            Logger.log(this, "ActivateMobileActivity onOptionsItemSelected", ex);
        }

        return super.onOptionsItemSelected(item);
    }
    
    private void initActionBar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
	
	private void initViews()
	{
		// Description label
		TextView textView = (TextView)findViewById(R.id.tvDescription);
		textView.setTypeface(Font.getBoldFont(this));
		
		// Activation Code label
		textView = (TextView)findViewById(R.id.tvActivationCodeLabel);
		textView.setTypeface(Font.getBoldFont(this));
		
		// Activate button
		textView = (TextView)findViewById(R.id.tvActivate);
		textView.setTypeface(Font.getBoldFont(this));
		
		// Activation Code value
		EditText editText = (EditText)findViewById(R.id.tvActivationCode);
        editText.setTypeface(Font.getLightFont(this));
		
        // on click of the activate button
		LinearLayout llActivate = (LinearLayout) findViewById(R.id.llActivate);
		llActivate.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				activateClicked(v);				
			}
		});
	}

	/**
	 * Empty input gets the required error; text that is not a number or does not fit in a long
	 * gets the invalid error. Leading zeros are dropped by parsing, so "0123" is sent as 123.
	 */
	public void activateClicked (View view)
	{
		TextView tvActivationCode = (TextView)findViewById(R.id.tvActivationCode);
		String activationCode = tvActivationCode.getText().toString();

		if (CommonHelper.stringIsNullOrEmpty(activationCode))
			tvActivationCode.setError(getString(R.string.required));
		else //Proceed to activate web service
		{
			try
			{
				callActivateWebService(Long.parseLong(activationCode));
			}
			catch (NumberFormatException ex)
			{
				tvActivationCode.setError(getString(R.string.activation_not_valid));
			}
		}
	}
	
	private void callRegisterWebService(String mobileNumber)
	{
		ServiceCallTask serviceCallTask = new ServiceCallTask(this)
		{	
			@Override
			protected void onPreExecute()
			{				
				_dialog = ProgressDialog.show(_context, "", _context.getString(R.string.RegisterMobile));				
			}
			
			@Override
			protected void onCancelled(Object object)
			{
			    if (_dialog != null)
                    _dialog.dismiss();
			    
				// The user is sent back only when e is set; otherwise the screen stays open for
				// the code.
				if (e != null)
					onBackPressed();				
			}
			
			@Override
			protected void onPostExecute(Object object) 
			{
				try
				{
	                if (_dialog != null)
	                    _dialog.dismiss();
				}
				catch(Exception ex)
                {
                    Logger.log(_context, "ActivateMobileActivity callActivateWebService onPostExecute", ex);
                }
				
				if (e != null)
					onBackPressed();
			}
		};
				
		RegisterMobileService registerMobileService = new RegisterMobileService(mobileNumber);
		serviceCallTask.execute(registerMobileService);
	}
	
	private void callActivateWebService(long activationCode)
	{
		ServiceCallTask serviceCallTask = new ServiceCallTask(this) 
		{
			@Override
			protected void onPreExecute()
			{
				_dialog = new ProgressDialog(_context);
				_dialog.setMessage(_context.getString(R.string.ActivateMobile));
				_dialog.setCancelable(false);
				_dialog.setCanceledOnTouchOutside(false);
				// The button only dismisses the dialog and shows a cancellation toast.
				_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ActivateMobileActivity.this.getString(R.string.Cancel), new DialogInterface.OnClickListener() 
				{					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (_dialog != null)
							_dialog.dismiss();
					    
					    Toast.makeText(ActivateMobileActivity.this, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
					}
				});
				_dialog.show();
			}
			
			@Override
			protected void onCancelled(Object object)
            {
                // The invalid-code toast appears only when a dialog exists.
                if (_dialog != null)
                {
                    _dialog.dismiss();
                    
                    Toast.makeText(ActivateMobileActivity.this, R.string.activation_not_valid, Toast.LENGTH_LONG).show();
                }
            }
			
			@Override
			protected void onPostExecute(Object object)
			{
				try
				{
				    // A null result is treated as a rejected code: the dialog closes and the user
				    // can enter the code again.
				    if (object == null)
				    {
				        if (_dialog != null)
				            _dialog.dismiss();
				        
				        Toast.makeText(ActivateMobileActivity.this, R.string.activation_not_valid, Toast.LENGTH_LONG).show();
				    }
				    else
				    {
    					VaccinationAppSettingsInfo info = (VaccinationAppSettingsInfo)object;
    					// Must come before the service starts, because the service pulls children
    					// only when a settings row exists.
    					info.insert(ActivateMobileActivity.this);
                        // The dialog stays open with a sync message; _syncReceiver dismisses it
                        // when the service reports.
                        _dialog.setMessage(ActivateMobileActivity.this.getString(R.string.SyncVaccination));
    
    					//********** Start sync service ***********
    				    Intent intent = new Intent(ActivateMobileActivity.this, VaccinationSyncService.class);
    				    // A newly activated device has no groups, vaccinations or joints yet, so
    				    // the service is told to pull them.
    				    intent.putExtra("syncVaccinationsList", true);
    				    startService(intent); 
				    }
				}
				catch(Exception ex)
                {
				    Logger.log(_context, "ActivateMobileActivity callActivateWebService onPostExecute", ex);
                }
			}
		};
				
		ActivateMobileService activateMobileService = new ActivateMobileService(_mobileNumber, activationCode);
		serviceCallTask.execute(activateMobileService);
	}
	
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public BroadcastReceiver _smsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(SMS_RECEIVED))
            {
                Bundle bundle = intent.getExtras();
                if (bundle != null)
                {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    // Each PDU is one part of a possibly multi-part message and is decoded into
                    // its own SmsMessage.
                    SmsMessage[] messages = new SmsMessage[pdus.length];

                    for (int i = 0; i < pdus.length; i++)
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                    if (messages.length > -1)
                    {
                        String sender = messages[0].getOriginatingAddress();
                        String content = messages[0].getMessageBody();

                        // Only the first message part is read. The sender must be "MOH", and the
                        // whole body is taken as the activation code; a body that is not a number
                        // is left for the user to read and type.
                        if (sender.equals("MOH"))
                        {
                            try
                            {
                                long activationCode = Long.parseLong(content);
                                // Uses the same activation path as a typed code, so a matching SMS
                                // activates without the user typing anything.
                                callActivateWebService(activationCode);
                            }
                            catch (NumberFormatException ex)
                            {
                            }
                        }
                    }
                }
            }
        }
    };
    
    public BroadcastReceiver _syncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(SYNC_FINISHED_OK))
            {
                // Closes the dialog left open by the activation task.
                if(_dialog != null)
                    _dialog.dismiss();
                
                try
                {
                    VaccinationAppSettingsInfo appSettings = VaccinationAppSettingsInfo.get(ActivateMobileActivity.this);
                    // With no stored settings, the method returns here and MainActivity is not
                    // opened.
                    if(appSettings == null)
                        return;
                    // Copies the server-provided push flag and alert period into app preferences;
                    // the period is stored as text, so 7 days becomes "7".
                    Settings.setBooleanValue(ActivateMobileActivity.this, "pref_auto_vaccination_notification",
                            appSettings.getEnablePushNotification());
                    Settings.setValue(ActivateMobileActivity.this, "pref_vaccination_notification_period", 
                            String.valueOf(appSettings.getAlertPeriodInDays()));
                }
                catch(Exception ex)
                {
                    
                }
                
                Intent activityIntent = new Intent(ActivateMobileActivity.this, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front
                // and finishes the activities above it, reusing that instance instead of creating
                // a new one.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(activityIntent); 
            } else if(intent.getAction().equals(SYNC_FINISHED_ERROR)) {
                if(_dialog != null)
                    _dialog.dismiss();
                
                // Reset clears settings, tables and the sync date even when the reference tables
                // were filled, so a retry starts from an empty, unregistered state.
                VaccinationSyncService.reset(ActivateMobileActivity.this);
                Toast.makeText(ActivateMobileActivity.this, R.string.SoapErrorConnection, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
