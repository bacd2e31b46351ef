// Stand-in for the kankan wheel widget library: the change listener DatePickerView needs.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
