/*
 * Builds a footer bar of tappable panels from the view_footer_main layout. Each panel shows a
 * hover icon while pressed and its normal icon on release. A click leads elsewhere: four panels
 * reopen MainActivity with a Tab value under the "tab" extra, the settings panel opens
 * SettingsActivity, and the portal panel opens a web address that depends on the current language.
 * The constructor inflates the layout and then attaches the listeners. A hosting screen then calls
 * setTab to pin one panel as the current tab.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;

public class FooterMainView extends LinearLayout {

	/**
	 * Context the view was created with. The click listeners use it to start activities, and the
	 * portal click uses it to read the current language.
	 */
	private Context _context;

	/**
	 * Values sent under the "tab" extra and accepted by setTab. No click listener here sends
	 * PortalTab or SettingTab, and setTab does nothing for them.
	 */
	public enum Tab { 
		HomeTab, 
		EelectronicServicesTab, 
		MOHNumbersTab,
		PortalTab,
		SettingTab,
		NewsTab
	};

	public FooterMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		Locale.initLocale(_context);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as the root attaches the layout's children directly to this view.
		// The findViewById calls in the init and mark methods rely on that, so initEventListener
		// has to run after this line.
		inflater.inflate(R.layout.view_footer_main, this);
		
		initEventListener();
	}

	private void initEventListener() {
		// Wires the panel that sends HomeTab; its icons are the home icons.
		initMOHTab();
		initEelectronicServicesTab();
		initMOHNumbersTab();
		initPortalTab();
		initSettingTab();
		initNewsTab();
	}

	private void initMOHNumbersTab() {
		final LinearLayout llMOHNumbersTab = (LinearLayout)   findViewById(R.id.llMOHNumbersTab);
		final ImageView    imgMOHNumbersTab = (ImageView)   findViewById(R.id.imgMOHNumbersTab);

		llMOHNumbersTab.setOnTouchListener(new LinearLayout.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only press and release are handled: press swaps in the hover icon and release
				// restores the normal one. Other actions, such as cancel, leave the icon as it is.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					imgMOHNumbersTab.setImageResource(R.drawable.ic_tab_moh_numbers_hover);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					imgMOHNumbersTab.setImageResource(R.drawable.ic_tab_moh_numbers);
				}
				// Returning false leaves the event unconsumed, so the layout's own touch handling
				// still runs and the click listener fires after release.
				return false;
			}
		});

		llMOHNumbersTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), MainActivity.class);
				// CLEAR_TOP together with SINGLE_TOP means that if MainActivity is already in the
				// back stack, the activities above it are finished and that instance receives the
				// intent through onNewIntent instead of a new instance being created.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Tab is an enum, so this uses the Serializable overload of putExtra under the key
				// "tab".
				intent.putExtra("tab", Tab.MOHNumbersTab);
				_context.startActivity(intent); 
			}
		});

	}

	private void initEelectronicServicesTab() {
		final LinearLayout llEelectronicServicesTab = (LinearLayout)   findViewById(R.id.llEelectronicServicesTab);
		final ImageView    imgEelectronicServicesTab = (ImageView)   findViewById(R.id.imgEelectronicServicesTab);
		
		llEelectronicServicesTab.setOnTouchListener(new LinearLayout.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					imgEelectronicServicesTab.setImageResource(R.drawable.ic_tab_eservice_hover);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					imgEelectronicServicesTab.setImageResource(R.drawable.ic_tab_eservice);
				}
				return false;
			}
		});

		llEelectronicServicesTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("tab", Tab.EelectronicServicesTab);
				_context.startActivity(intent); 
			}
		});
	}

	private void initPortalTab() {
		final LinearLayout llPortalTab = (LinearLayout)   findViewById(R.id.llPortalTab);
		final ImageView    imgPortalTab = (ImageView)   findViewById(R.id.imgPortalTab);
		
		llPortalTab.setOnTouchListener(new LinearLayout.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					imgPortalTab.setImageResource(R.drawable.ic_tab_portal_hover);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					imgPortalTab.setImageResource(R.drawable.ic_tab_portal);
				}
				return false;
			}
		});
		
		llPortalTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				String url;
				
				
				// Arabic gets the site root; any other language gets the /en/ path.
				if(Locale.getCurrentLanguage(_context) == Locale.Language.Arabic) {
					url = "http://www.brivetra.gov.sa";	
				} else {
					url = "http://www.brivetra.gov.sa/en/";
				}
				

				// ACTION_VIEW with an http Uri lets the system choose an app that handles web
				// links, such as a browser, instead of opening a screen of this app.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				_context.startActivity(browserIntent);
			}
		});

	}

	private void initMOHTab() {
		final LinearLayout llMOHTab = (LinearLayout)   findViewById(R.id.llMOHTab);
		final ImageView    imgMOHTab = (ImageView)   findViewById(R.id.imgMOHTab);
		
		llMOHTab.setOnTouchListener(new LinearLayout.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					imgMOHTab.setImageResource(R.drawable.ic_tab_home_hover);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					imgMOHTab.setImageResource(R.drawable.ic_tab_home);
				}
				return false;
			}
		});
		
		llMOHTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("tab", Tab.HomeTab);
				_context.startActivity(intent); 
			}
		});
	}
	
	private void initSettingTab() {
		final LinearLayout llSettingTab = (LinearLayout)   findViewById(R.id.llSettingTab);
		final ImageView    imgSettingTab = (ImageView)   findViewById(R.id.imgSettingTab);

		llSettingTab.setOnTouchListener(new LinearLayout.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					imgSettingTab.setImageResource(R.drawable.ic_tab_setting_hover);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					imgSettingTab.setImageResource(R.drawable.ic_tab_setting);
				}
				return false;
			}
		});

		llSettingTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No flags are set here, so unlike the other tabs each click starts a new
				// SettingsActivity on top of the current one.
				Intent intent = new Intent(_context, SettingsActivity.class);
				
				_context.startActivity(intent); 
			}
		});
	}

	private void initNewsTab() {
		final LinearLayout llNewsTab = (LinearLayout)   findViewById(R.id.llNewsTab);
		final ImageView    imgNewsTab = (ImageView)   findViewById(R.id.imgNewsTab);

		llNewsTab.setOnTouchListener(new LinearLayout.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {					
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					imgNewsTab.setImageResource(R.drawable.ic_tab_list_of_news_hover);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					imgNewsTab.setImageResource(R.drawable.ic_tab_list_of_news);
				}
				return false;
			}
		});

		llNewsTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("tab", Tab.NewsTab);
				_context.startActivity(intent); 
			}
		});
	}

	/**
	 * Marks the tab the hosting screen is showing, and must be called after construction because
	 * it looks up inflated views. For example, setTab(Tab.MOHNumbersTab) runs markMOHNumbersTab,
	 * which pins the hover icon and detaches that panel's listeners. PortalTab and SettingTab fall
	 * through to default and leave the footer unchanged.
	 */
	public void setTab(Tab tab) {
		switch (tab) {
		case HomeTab:
			markMOHTab();
			break;
		case EelectronicServicesTab:
			markEelectronicServicesTab();
			break;
		case MOHNumbersTab:
			markMOHNumbersTab();
			break;
		case NewsTab:
			markNewsTab();
			break;
		default:
			break;
		}
	}

	/**
	 * Each mark method looks up its panel again and removes both its click and touch listeners.
	 * The current tab then neither navigates nor changes icon, and the hover icon set last stays
	 * shown. Nothing in this class reattaches those listeners.
	 */
	private void markMOHTab() {
		final LinearLayout llMOHTab = (LinearLayout)   findViewById(R.id.llMOHTab);
		final ImageView    imgMOHTab = (ImageView)   findViewById(R.id.imgMOHTab);
		llMOHTab.setOnClickListener(null);
		llMOHTab.setOnTouchListener(null);
		imgMOHTab.setImageResource(R.drawable.ic_tab_home_hover);
	}
	
	private void markEelectronicServicesTab() {
		final LinearLayout llEelectronicServicesTab = (LinearLayout)   findViewById(R.id.llEelectronicServicesTab);
		final ImageView    imgEelectronicServicesTab = (ImageView)   findViewById(R.id.imgEelectronicServicesTab);
		llEelectronicServicesTab.setOnClickListener(null);
		llEelectronicServicesTab.setOnTouchListener(null);
		imgEelectronicServicesTab.setImageResource(R.drawable.ic_tab_eservice_hover);
	}

	private void markMOHNumbersTab() {
		final LinearLayout llMOHNumbersTab = (LinearLayout)   findViewById(R.id.llMOHNumbersTab);
		final ImageView    imgMOHNumbersTab = (ImageView)   findViewById(R.id.imgMOHNumbersTab);
		llMOHNumbersTab.setOnClickListener(null);
		llMOHNumbersTab.setOnTouchListener(null);
		imgMOHNumbersTab.setImageResource(R.drawable.ic_tab_moh_numbers_hover);
	}

	private void markNewsTab() {
		final LinearLayout llNewsTab = (LinearLayout)   findViewById(R.id.llNewsTab);
		final ImageView    imgNewsTab = (ImageView)   findViewById(R.id.imgNewsTab);
		llNewsTab.setOnClickListener(null);
		llNewsTab.setOnTouchListener(null);
		imgNewsTab.setImageResource(R.drawable.ic_tab_list_of_news_hover);
	}

}
