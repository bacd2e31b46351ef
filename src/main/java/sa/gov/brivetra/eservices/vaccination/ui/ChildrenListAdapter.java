/*
 * Supplies rows for the children list, loading every child through the Children DAO in update(),
 * and shows each child's name, birth date and a gender icon. Names are grey for children with a
 * negative id or with pending local records found through TRManager, and dark grey otherwise.
 * sortItems reorders the loaded list by name in place, and a later update() replaces it with the
 * DAO's order.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Font;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.dao.Children;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;

public class ChildrenListAdapter extends BaseAdapter {

	// properties
	private Context _context;
	/**
	 * update() replaces this list, and sortItems reorders it in place.
	 */
	private List<ChildInfo> _items;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder _holder;

	public enum SortCriteria {
		NameAscSort, NameDescSort
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvBirthDate;
		ImageView iconImageView;
	}

	/**
	 * Uses String.compareTo, which compares UTF-16 code units and is case-sensitive, so ascending
	 * puts "Zed" before "amy" because uppercase letters sort before lowercase ones. Descending
	 * swaps the operands, and any other criterion only refreshes the list.
	 */
	public void sortItems(SortCriteria sortCriteria) {
		if (sortCriteria == SortCriteria.NameAscSort) {
			Collections.sort(_items, new Comparator<ChildInfo>() {
				@Override
				public int compare(ChildInfo object1, ChildInfo object2) {
					return object1.getChildName().compareTo(
							object2.getChildName());
				}
			});
		} else if (sortCriteria == SortCriteria.NameDescSort) {
			Collections.sort(_items, new Comparator<ChildInfo>() {
				@Override
				public int compare(ChildInfo object1, ChildInfo object2) {
					return object2.getChildName().compareTo(
							object1.getChildName());
				}
			});
		}

		notifyDataSetChanged();
	}

	/**
	 * Loads all children at once. A ParseException from the DAO reaches the caller.
	 */
	public ChildrenListAdapter(Context context) throws ParseException {
		_context = context;
		update();
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;

		// With no row to recycle, the layout is inflated, its views are looked up once, fonts are
		// set and the holder is kept in the tag.
		if (convertView == null) {
			LayoutInflater layoutInflater = ((LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			view = layoutInflater.inflate(R.layout.adapter_item_child, null);

			_holder = new ViewHolder();

			_holder.tvName = (TextView) view.findViewById(R.id.tvName);
			_holder.tvName.setTypeface(Font.getBoldFont(_context));

			_holder.tvBirthDate = (TextView) view.findViewById(R.id.tvBirthDate);
			_holder.tvBirthDate.setTypeface(Font.getLightFont(_context));

			_holder.iconImageView = (ImageView) view.findViewById(R.id.ivIcon);

			view.setTag(_holder);
		} else {
			view = convertView;
			_holder = (ViewHolder) view.getTag();
		}

		ChildInfo item = _items.get(position);
		if (item != null) {
			try {
				_holder.tvName.setText(item.getChildName());
				_holder.tvBirthDate.setText(DateUtil.getDateForDisplay(
						_context, item.getBirthDate()));

				// Looks for a ChildrenVaccination record whose key is "%," followed by the child
				// id, for example "%,7" for child 7.
				boolean hasVaccination = TRManager
						.isExist(_context, "%," + String.valueOf(item
								.getChildId()), ChildrenVaccination.TableName);

				// Short-circuits: the Children table is checked for an Update record only when no
				// vaccination record was found.
				boolean hasPendingUpdates = hasVaccination
						|| TRManager
								.isExist(_context, String.valueOf(item
										.getChildId()), Children.TableName,
										TRManager.OpCode.Update);

				// Both branches set a color, so a recycled row never keeps the previous child's
				// color.
				if (item.getChildId() < 0 || hasPendingUpdates) {
					_holder.tvName.setTextColor(Color.parseColor("#ACACAC"));
				} else {
					_holder.tvName.setTextColor(Color.parseColor("#5E5E5E"));
				}

				// gender value 2 selects the female icon
				if (item.getGender() != null
						&& item.getGender().intValue() == 2) {
					_holder.iconImageView.setImageDrawable(_context
							.getResources().getDrawable(
									R.drawable.ic_femal_baby));
				} else {
					// A null gender, or any value other than 2, gets the default icon.
					_holder.iconImageView.setImageDrawable(_context
							.getResources().getDrawable(R.drawable.ic_baby));
				}
			} catch (Exception ex) {
				// Errors while binding are logged, and the partly bound row is still returned.
				Logger.log(_context, "ChildrenListAdapter getView", ex);
			}
		}

		return view;
	}

	public void update() throws ParseException {
		_items = Children.getInstance(_context).getAll();

		notifyDataSetChanged();
	}

}
