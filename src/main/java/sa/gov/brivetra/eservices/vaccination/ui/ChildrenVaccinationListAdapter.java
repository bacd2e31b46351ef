/*
 * Feeds the activity's ListView with child vaccination records and lets the user mark each one as
 * given or not. update fetches the whole list again, the sort methods reorder it in place, and
 * getView binds each row to names and vaccine labels looked up by id. Each row's switch opens a
 * date picker, checks the chosen date, saves it and fades the row out before removing it.
 * Unchecking a given record clears it and reloads the list. Both paths then ask the owning
 * activity to show its empty image when the last row goes.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.Dialog;
import sa.gov.brivetra.eservices.vaccination.commons.ui.SwitchButton;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Font;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationJointInfo;

/**
 * This class is adapter class for list of children vaccination items.
 * 
 */
public class ChildrenVaccinationListAdapter extends BaseAdapter {

	/**
	 * Replaced as a whole by update. It is sorted in place and shrunk by the fade handler, and
	 * getCount and getItem index it directly.
	 */
	private List<ChildVaccinationInfo> _items;
	private Context _context;
	/**
	 * One holder field is shared by every row and reassigned on each getView call. The row
	 * listeners capture the item and view they need instead of reading this field later.
	 */
	private ViewHolder _holder;

	/**
	 * Sort criteria enumeration
	 */
	public static enum SortCriteria {
		DateAscSort,
		DateDescSort,
		NameAscSort,
		NameDescSort
	}

	/* (non-Javadoc)
	 * This method will reorder list .
	 * 
	 * @param criteria
	 */
	public void sortItems(final SortCriteria criteria) {
		if (criteria == SortCriteria.DateAscSort) {
			// Sorting mutates _items in place, so the order lasts only until the next update
			// replaces the list.
			Collections.sort(_items, new Comparator<ChildVaccinationInfo>() {
				public int compare(ChildVaccinationInfo object1, ChildVaccinationInfo object2) {
					return object1.getVaccinationDuoDate().compareTo(object2.getVaccinationDuoDate());
				}
			});
		} else if (criteria == SortCriteria.DateDescSort) {
			Collections.sort(_items, new Comparator<ChildVaccinationInfo>() {
				public int compare(ChildVaccinationInfo object1, ChildVaccinationInfo object2) {
					return object2.getVaccinationDuoDate().compareTo(object1.getVaccinationDuoDate());
				}
			});
		} else if (criteria == SortCriteria.NameAscSort) {
			Collections.sort(_items, new Comparator<ChildVaccinationInfo>() {
				public int compare(ChildVaccinationInfo object1, ChildVaccinationInfo object2) {
					// The names come from a lookup by child id for every comparison. If a lookup
					// or compare throws, the result stays -1, so that pair is treated as
					// first-before-second.
					int result = -1;
					try {
						String name1 = ChildInfo.getById(_context, object1.getChildId()).getChildName();
						String name2 = ChildInfo.getById(_context, object2.getChildId()).getChildName();
						result = name1.compareTo(name2);
					} catch (Exception ex) {
					}
					return result;
				}
			});
		} else if (criteria == SortCriteria.NameDescSort) {
			Collections.sort(_items, new Comparator<ChildVaccinationInfo>() {
				public int compare(ChildVaccinationInfo object1, ChildVaccinationInfo object2) {
					int result = -1;
					try {
						String name1 = ChildInfo.getById(_context, object1.getChildId()).getChildName();
						String name2 = ChildInfo.getById(_context, object2.getChildId()).getChildName();
						result = name2.compareTo(name1);
					} catch (Exception ex) {
					}
					return result;
				}
			});
		}
		// The list is redrawn once, after whichever sort ran. If the criterion matches no branch,
		// the order is left unchanged and the list is still redrawn.
		notifyDataSetChanged();
	}

	/**
	 * @param context
	 * @throws ParseException 
	 */
	public ChildrenVaccinationListAdapter(Context context) throws ParseException {
		_context = context;
		// The list is loaded right away, so getCount works as soon as the constructor returns.
		update();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return _items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	/* (non-Javadoc)
	 * This method will create view item .
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_item_children_vaccination, null);

			// A new holder is stored as the view's tag, so recycled views get their holder back in
			// the else branch without further findViewById calls.
			_holder = new ViewHolder();
			_holder.tvName = (TextView) view.findViewById(R.id.tvName);
			_holder.tvName.setTypeface(Font.getBoldFont(_context));
			_holder.tvGroup = (TextView) view.findViewById(R.id.tvGroup);
			_holder.tvGroup.setTypeface(Font.getLightFont(_context));
			_holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			_holder.tvDate.setTypeface(Font.getLightFont(_context));

			_holder.tbStatus = (SwitchButton) view.findViewById(R.id.tbStatus);
			_holder.tbStatus.setTypeface(Font.getLightFont(_context));

			view.setTag(_holder);
		} else {
			_holder = (ViewHolder) view.getTag();
		}

		final ChildVaccinationInfo item = _items.get(position);
		if (item != null) {
			try {
				final View itemView = view;

				// The old listener is cleared before the switch is reset. Otherwise reusing a
				// recycled row would fire the previous item's listener with false and could unset
				// that item.
				_holder.tbStatus.setOnCheckedChangeListener(null);
				_holder.tbStatus.setChecked(false);

				ChildInfo child = ChildInfo.getById(_context, item.getChildId());
				_holder.tvName.setText(child.getChildName());

				VaccinationJointInfo joint = VaccinationJointInfo.getById(_context, item.getJoiningId());
				int vGroupId = joint.getVaccinationGroupId();
				int vId = joint.getVaccinationId();

				VaccinationInfo vaccination = VaccinationInfo.getByVaccinationIdAndGroupId(_context, vId, vGroupId);
				String vName = "";
				// The vaccine label uses the Arabic name only when the current language is Arabic;
				// every other language gets the English name.
				if (Locale.getCurrentLanguage(_context) == Locale.Language.Arabic) {
					vName = vaccination.getVaccinationArabicName();
				} else {
					vName = vaccination.getVaccinationEnglishName();
				}
				_holder.tvGroup.setText(vName);

				// The same due date sets the label colour below. A due date of yesterday is before
				// now, so the label turns red; a due date of tomorrow gives the green hex colour.
				_holder.tvDate.setText(DateUtil.getDateForDisplay(_context, item.getVaccinationDuoDate()));

				// if the vaccination date was before current date and it is
				// still not checked as vaccination then display red color
				if (item.getVaccinationDuoDate().before(Calendar.getInstance().getTime()))
					_holder.tvGroup.setTextColor(Color.RED);
				else
					_holder.tvGroup.setTextColor(Color.parseColor("#007C59"));

				_holder.tbStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
						if (isChecked) {
					
							// Checking the switch does not save anything by itself. The record is
							// changed only in onPositive, and cancelling resets the switch.
							Dialog.showDatePickerDialog(_context, R.string.select_vaccinationDate, null, true, new Dialog.DatePickerResult() {

								public void onPositive(Date date) {
									try {
										// Two checks run in order. The first rejects a date that
										// fails the record's date check, shown with the message
										// about the birth date. The second rejects any date after
										// now. Either way the switch is reset and nothing is
										// saved.
										if (!ChildVaccinationInfo.isVaccinationDateValid(_context, item.getChildId(), date)) {
											compoundButton.setChecked(false);
											Toast.makeText(_context, R.string.vaccianationDateOlderThanChildBirthDate, Toast.LENGTH_SHORT)
													.show();
										} else {
											Date today = Calendar.getInstance().getTime();
											// For example, picking tomorrow's date makes
											// date.after(today) true, so the switch returns to
											// unchecked with a toast.
											if (date.after(today)){
												compoundButton.setChecked(false);
												CommonHelper.showToast(_context, R.string.vaccination_date_is_not_valid , Toast.LENGTH_SHORT, Gravity.BOTTOM );
												return;
											}
											// The status, the actual date and the update time are
											// all set on the item before it is written locally, so
											// the stored record carries all three.
											item.setVaccinationStatus(true);
											item.setVaccinationActualDate(date);
											item.setUpdatedDateTime(Calendar.getInstance().getTime());
											item.setVaccinationDateLocally(_context);

											// The row fades out first, and the list entry is
											// removed only when the animation ends.
											final Animation animation = AnimationUtils.loadAnimation(_context, R.anim.fade);
											animation.setAnimationListener(new Animation.AnimationListener() {
												public void onAnimationStart(Animation animation) {
												}

												public void onAnimationEnd(Animation animation) {
													// The item itself is removed, as the list may have
													// been sorted or reloaded since this row was bound.
													// Removal waits for the fade to end so the row
													// stays visible while it fades.
													_items.remove(item);
													notifyDataSetChanged();
												}

												public void onAnimationRepeat(Animation animation) {
												}
											});
											itemView.startAnimation(animation);
											Toast.makeText(_context, R.string.activity_set_vaccination_successfully, Toast.LENGTH_SHORT).show();
										}
									} catch (Exception ex) {
										Logger.log(_context, "ChildrenVaccinationListAdapter onPositive onCheckedChanged", ex);
									}
								}

								public void onNegative() {
									compoundButton.setChecked(false);
								}
							});
						} else {
							try {

								// Resetting the switch in the paths above fires this branch with
								// false. For an item that was never marked as given, this return
								// stops it from being unset again.
								if (!item.getVaccinationStatus())
									return;

								compoundButton.setChecked(false);
								item.setVaccinationStatus(false);
								item.setUpdatedDateTime(Calendar.getInstance().getTime());
								item.unsetVaccinationDateLocally(_context);
								// Unsetting reloads the whole list, so the fetched data, not the
								// in-memory list, decides whether the row stays.
								update();
								Toast.makeText(_context, R.string.activity_unset_vaccination_successfully, Toast.LENGTH_SHORT).show();
							} catch (Exception ex) {
								Logger.log(_context, "ChildrenVaccinationListAdapter onNegative onCheckedChanged", ex);
							}
						}

						// This check runs as soon as the switch changes, before a date is picked
						// or the fade finishes. A count of one means the toggled row is the last
						// one, so the empty image is shown ahead of its removal.
						if (_context != null) {
							ChildrenVaccinationListActivity activity = (ChildrenVaccinationListActivity) _context;
							if (activity != null) {
								if (activity._adapter.getCount() <= 1) {
									activity.showEmptyImage();
								}
							}
						}
					}
				});

			} catch (Exception ex) {
				Logger.log(_context, "ChildrenVaccinationListAdapter getView", ex, false);
			}
		}
		return view;
	}

	/**
	 * This method will retrieve list of items.
	 * 
	 * @throws ParseException
	 */
	public void update() throws ParseException {
		// The current online state is passed with each fetch, and the previous list and its sort
		// order are thrown away.
		_items = ChildrenVaccination.getInstance(_context).getAll(false, CommonHelper.isOnline(_context));
		notifyDataSetChanged();
	}

	/**
	 * ViewHolder for list item
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvGroup;
		TextView tvDate;

		SwitchButton tbStatus;
	}

}
