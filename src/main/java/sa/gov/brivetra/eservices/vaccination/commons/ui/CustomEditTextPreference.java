/*
 * Subclass of the framework's EditTextPreference that exposes its protected showDialog, so code
 * outside the preference screen can open the edit dialog.
 */
package sa.gov.brivetra.eservices.vaccination.commons.ui;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * An EditTextPreference whose dialog can be opened again from code.
 */
public class CustomEditTextPreference extends EditTextPreference {

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        // A null state bundle opens the dialog fresh instead of restoring saved state.
        showDialog(null);
    }
}
