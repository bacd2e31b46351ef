// Stand-in for the kankan wheel widget library: the shared part of its text adapters.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Makes one view per wheel item, showing the item's text. */
public abstract class WheelTextAdapter {

    protected final Context context;
    private int itemResource;
    private int itemTextResource;
    private int textColor;
    private int textColorSelected;
    private Typeface typeface;
    private float textSize;

    protected WheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** Layout inflated for each item; 0 makes a plain TextView. */
    public void setItemResource(int layoutRes) {
        this.itemResource = layoutRes;
    }

    /** Id of the TextView inside the item layout that takes the text. */
    public void setItemTextResource(int textViewId) {
        this.itemTextResource = textViewId;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextColorSelected(int color) {
        this.textColorSelected = color;
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    /** The view of item index (blank when out of range), highlighted when current. */
    public View getItem(int index, boolean current, ViewGroup parent) {
        View view;
        TextView text;
        if (itemResource != 0) {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
        } else {
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setPadding(8, 6, 8, 6);
            text.setTextSize(18);
            view = text;
        }
        // An index outside 0..count-1 gives a blank TextView here. The kankan text adapter's
        // getItem returns null for such an index, and the wheel fills the gap with getEmptyItem.
        text.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
        int color = current ? textColorSelected : textColor;
        if (color != 0) {
            text.setTextColor(color);
        }
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        if (textSize > 0) {
            text.setTextSize(textSize);
        }
        view.setAlpha(current ? 1f : 0.45f);
        return view;
    }
}
