/*
 * Spinner adapter for the gender choices that keeps HijriSpinnerAdapter's display and only changes
 * item ids to equal positions.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.content.Context;

import java.util.List;

import sa.gov.brivetra.eservices.vaccination.commons.ui.HijriSpinnerAdapter;

/**
 * Gender spinner adapter. The item id is the position (0 placeholder, 1 male, 2 female), which
 * AddChildActivity stores as the gender.
 */
public class GenderSpinnerAdapter extends HijriSpinnerAdapter {

    public GenderSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public long getItemId(int position) {
        // Because the id is the position, reordering the string list changes the stored gender
        // values.
        return position;
    }
}
