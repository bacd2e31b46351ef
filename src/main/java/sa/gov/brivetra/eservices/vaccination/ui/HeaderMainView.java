/*
 * Inflates the view_header_main layout directly into this LinearLayout after calling
 * Locale.initLocale with the given context; the class holds no state and adds no behaviour of its
 * own.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;

public class HeaderMainView extends LinearLayout {
	
	public HeaderMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Locale.initLocale(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_header_main, this);
	}
}
