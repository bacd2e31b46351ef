/*
 * Wraps an on/off control in a frame. On ICE_CREAM_SANDWICH and later the control is a platform
 * Switch; on older platforms it is a CheckBox whose setChecked swaps its label and colour. The on
 * and off labels come from the style passed to the constructor. Listener, typeface and checked
 * state go straight to the inner control.
 */
package sa.gov.brivetra.eservices.vaccination.commons.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import sa.gov.brivetra.eservices.vaccination.R;

public class SwitchButton extends FrameLayout {

    CompoundButton compoundButton;

    String textON;
    String textOff;

    public SwitchButton(Context context, AttributeSet attrs){
        // R.style.MOHSwitchStyle is used as the style that supplies the on and off labels.
        this(context, attrs, R.style.MOHSwitchStyle);
    }

    @SuppressLint("NewApi")
    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed to the superclass; it is only used below to read the labels.
        super(context, attrs);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            compoundButton = new Switch(context, attrs);
        } else {
            // Older platforms have no Switch: emulate it with a CheckBox showing the on/off text
            compoundButton = new CheckBox(context, attrs) {
                @Override
                public void setChecked(boolean checked) {
                    super.setChecked(checked);
                    // textON and textOff are assigned at the end of the constructor, so this
                    // override sees them only after construction has finished.
                    if (checked) {
                        setText(textON);
                        setTextColor(Color.parseColor("#007C59"));
                    } else {
                        setText(textOff);
                        setTextColor(Color.parseColor("#ACACAC"));
                    }
                }
            };
        }

        addView(compoundButton);

        // Index 0 and index 1 follow the order of the attribute array: textOn first, then textOff.
        TypedArray ta = context.obtainStyledAttributes(defStyle, new int[]{
                android.R.attr.textOn, android.R.attr.textOff
        });

        this.textON = ta.getString(0);
        this.textOff = ta.getString(1);

        // Returns the TypedArray to the framework once both strings have been read.
        ta.recycle();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        compoundButton.setOnCheckedChangeListener(listener);
    }

    public void setTypeface(Typeface tf)
    {
        compoundButton.setTypeface(tf);
    }

    public void setChecked(boolean checked) {
        // On the CheckBox path this also updates the label and the text colour.
        compoundButton.setChecked(checked);
    }



}
