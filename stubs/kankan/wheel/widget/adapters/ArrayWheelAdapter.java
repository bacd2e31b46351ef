// Stand-in for the kankan wheel widget library: only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items of an array, shown by toString(). */
public class ArrayWheelAdapter<T> extends WheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
