/*
 * Supplies a list of strings to a spinner and draws each drop-down row from the
 * adapter_spinner_item layout in a light typeface. getCount and getItem read the list passed to
 * the constructor. getDropDownView either reuses a recycled row through the holder stored in its
 * tag or inflates a new row.
 */
package sa.gov.brivetra.eservices.vaccination.commons.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Font;

public class HijriSpinnerAdapter extends ArrayAdapter<String> {

    private Context _context;
    /**
     * Overwritten on every getDropDownView call, so it only refers to the row currently being
     * bound.
     */
    private ViewHolder _holder;

    List<String> _items = null;

    public HijriSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        _context = context;
        _items = objects;
    }


    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public String getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        if(row == null) {
            LayoutInflater inflater = ((LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(R.layout.adapter_spinner_item, null);
            _holder = new ViewHolder();
            _holder.tvDate = (TextView) row.findViewById(android.R.id.text1);
            _holder.tvDate.setTypeface(Font.getLightFont(_context));
            // Storing the holder as the tag lets a recycled row skip findViewById and the typeface
            // setup.
            row.setTag(_holder);
        }
        else {
            _holder = (ViewHolder) row.getTag();
        }
        String item = _items.get(position);
        // A null entry skips setText, so the row keeps whatever text it already shows.
        if (item != null) {
            _holder.tvDate.setText(item);
        }
        return row;
    }



    static class ViewHolder {
        TextView tvDate;
    }
}
