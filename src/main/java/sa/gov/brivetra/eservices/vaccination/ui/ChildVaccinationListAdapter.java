/*
 * Supplies list rows for one child's vaccinations in one group, loading them through the
 * ChildrenVaccination DAO in update(). Each row shows the vaccination's localized name, due date,
 * actual date and a status switch. Turning a switch on asks for a date through a date picker,
 * validates it, records it locally and reloads the list; turning it off clears the recorded date
 * the same way. The row name color flags local records, overdue doses and the remaining doses.
 * Sorting reorders the in-memory list only, and each update() replaces that list with a fresh
 * query result in the DAO's order.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.ui.SwitchButton;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Font;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationJointInfo;

public class ChildVaccinationListAdapter extends BaseAdapter {

	// properties
	private Context _context;
	/**
	 * update() replaces this list wholesale, and sortItems reorders the same list in place.
	 */
	private List<ChildVaccinationInfo> _items;
	private int _childId;
	private int _groupId;
	/**
	 * Shared across getView calls and reassigned to the holder of whichever row is being bound, so
	 * it refers to the current row only during that call.
	 */
	private ViewHolder _holder;

	public enum SortCriteria {
		DateAscSort, DateDescSort
	}

	/**
	 * Caches the child views of one row layout and is stored as the row view's tag, so recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvDuoDate;
		TextView tvActualDate;
		SwitchButton tbStatus;
	}

	/**
	 * Sorts by due date with Date.compareTo, and descending swaps the operands. For two rows due a
	 * week apart, ascending puts the earlier one first and descending the later one. A null or
	 * unknown criterion leaves the order unchanged but still refreshes the list.
	 */
	public void sortItems(SortCriteria sortCriteria) {
		if (sortCriteria == SortCriteria.DateAscSort) {
			Collections.sort(_items, new Comparator<ChildVaccinationInfo>() {
				@Override
				public int compare(ChildVaccinationInfo object1,
						ChildVaccinationInfo object2) {
					return object1.getVaccinationDuoDate().compareTo(
							object2.getVaccinationDuoDate());
				}
			});
		} else if (sortCriteria == SortCriteria.DateDescSort) {
			Collections.sort(_items, new Comparator<ChildVaccinationInfo>() {
				@Override
				public int compare(ChildVaccinationInfo object1,
						ChildVaccinationInfo object2) {
					return object2.getVaccinationDuoDate().compareTo(
							object1.getVaccinationDuoDate());
				}
			});
		}

		notifyDataSetChanged();
	}

	/**
	 * Rows are loaded immediately, so getCount works as soon as the adapter exists. A
	 * ParseException from the DAO propagates to the caller.
	 */
	public ChildVaccinationListAdapter(Context context, int childId, int groupId)
			throws ParseException {
		_context = context;
		_childId = childId;
		_groupId = groupId;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;

		// A null convertView means there is no row to recycle, so the layout is inflated, its
		// views are looked up once, their fonts are set and they are kept in the tag.
		if (convertView == null) {
			LayoutInflater layoutInflater = ((LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			view = layoutInflater.inflate(
					R.layout.adapter_item_child_vaccination, null);

			_holder = new ViewHolder();

			_holder.tvName = (TextView) view.findViewById(R.id.tvName);
			_holder.tvName.setTypeface(Font.getBoldFont(_context));

			_holder.tbStatus = (SwitchButton) view.findViewById(R.id.tbStatus);
			_holder.tbStatus.setTypeface(Font.getLightFont(_context));

			_holder.tvActualDate = (TextView) view.findViewById(R.id.tvDate);
			_holder.tvActualDate.setTypeface(Font.getLightFont(_context));

			_holder.tvDuoDate = (TextView) view.findViewById(R.id.tvDuoDate);
			_holder.tvDuoDate.setTypeface(Font.getLightFont(_context));

			view.setTag(_holder);
		} else {
			view = convertView;
			_holder = (ViewHolder) view.getTag();
		}

		final ChildVaccinationInfo item = _items.get(position);
		if (item != null) {
			try {

				// The listener is detached before setChecked below, so binding a recycled row's
				// state does not fire the previous row's listener or open the date picker.
				_holder.tbStatus.setOnCheckedChangeListener(null);

				_holder.tvDuoDate.setText(DateUtil.getDateForDisplay(_context,
						item.getVaccinationDuoDate()));

				// The name is resolved in two steps: the row's joining id gives a group id and a
				// vaccination id, and together these select the VaccinationInfo.
				VaccinationJointInfo joint = VaccinationJointInfo.getById(
						_context, item.getJoiningId());
				int groupId = joint.getVaccinationGroupId();
				int vaccinationId = joint.getVaccinationId();
				VaccinationInfo vaccination = VaccinationInfo
						.getByVaccinationIdAndGroupId(_context, vaccinationId,
								groupId);
				String vaccinationName = "";
				if (Locale.getCurrentLanguage(_context) == Locale.Language.Arabic) {
					vaccinationName = vaccination.getVaccinationArabicName();

				} else {
					vaccinationName = vaccination.getVaccinationEnglishName();

				}
				_holder.tvName.setText(vaccinationName);

				boolean vaccinationStatus = item.getVaccinationStatus();

				// The actual date is shown only for given vaccinations. Otherwise the field is
				// cleared, so a recycled row does not keep an old date.
				if (vaccinationStatus) {
					_holder.tvActualDate.setText(DateUtil.getDateForDisplay(
							_context, item.getVaccinationActualDate()));
				} else {
					_holder.tvActualDate.setText("");
				}

				_holder.tbStatus.setChecked(vaccinationStatus);

				// True when TRManager holds a record for this row's TR key in the
				// ChildrenVaccination table.
				boolean isLocalModified = TRManager.isExist(_context,
						item.getTRKey(), ChildrenVaccination.TableName);
				// Grey takes precedence over the other colors: every row is grey when the
				// adapter's child id is negative, and a single row is grey when it has such a
				// local record.
				if (_childId < 0 || isLocalModified) {
					_holder.tvName.setTextColor(Color.parseColor("#ACACAC"));
				}

				// Otherwise red means not yet given and the due date is already before now; every
				// other row is green.
				else if (vaccinationStatus == false
						&& item.getVaccinationDuoDate().before(
								Calendar.getInstance().getTime())) {
					_holder.tvName.setTextColor(Color.RED);
				} else {
					_holder.tvName.setTextColor(Color.parseColor("#007C59"));
				}

				_holder.tbStatus
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									final CompoundButton compoundButton,
									boolean checked) {
								// Turning the switch on goes through the date picker, and the row
								// changes only after onPositive accepts a date.
								if (checked) {
									Dialog.showDatePickerDialog(_context,
											R.string.select_vaccinationDate,
											null, true,
											new Dialog.DatePickerResult() {
												@Override
												public void onPositive(
														Date date) {
													try {
														boolean validVaccinationDate = ChildVaccinationInfo
																.isVaccinationDateValid(
																		_context,
																		_childId,
																		date);

														// Two checks run in order: isVaccinationDateValid
														// for this child, then that the date is not after
														// now. Either failure turns the switch back off,
														// which re-enters this listener with checked false.
														// Because the item's status is still false at that
														// point, that branch does nothing.
														if (!validVaccinationDate) {
															compoundButton
																	.setChecked(false);

															Toast.makeText(
																	_context,
																	R.string.vaccianationDateOlderThanChildBirthDate,
																	Toast.LENGTH_SHORT)
																	.show();
														} else {

															Date currentDate = Calendar
																	.getInstance()
																	.getTime();

															if (date.after(currentDate)) {
																compoundButton
																		.setChecked(false);

																CommonHelper
																		.showToast(
																				_context,
																				R.string.vaccination_date_is_not_valid,
																				Toast.LENGTH_SHORT,
																				Gravity.BOTTOM);

															} else {
																// Status, actual date and update timestamp are set
																// on the item before setVaccinationDateLocally, so
																// the stored record carries them. update() then
																// reloads all rows, which drops any sort chosen
																// earlier.
																item.setVaccinationStatus(true);

																item.setVaccinationActualDate(date);

																item.setUpdatedDateTime(Calendar
																		.getInstance()
																		.getTime());

																item.setVaccinationDateLocally(_context);

																update();

																Toast.makeText(
																		_context,
																		R.string.activity_set_vaccination_successfully,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													} catch (Exception ex) {
														Logger.log(
																_context,
																"ChildVaccinationListAdapter onPositive onCheckedChanged",
																ex);
													}
												}

												@Override
												public void onNegative() {
													// Cancelling the picker turns the switch back off.
													// As with the failed checks, the re-entry does
													// nothing because the status is still false.
													compoundButton
															.setChecked(false);
												}
											});
								} else {
									try {
										// Acts only when the item is recorded as given, so the
										// programmatic unchecks from the picker path pass through
										// without effect.
										boolean vaccinationStatus = item
												.getVaccinationStatus();

										if (vaccinationStatus) {
											// The switch is already off here, so this setChecked
											// does not change the state and does not call the
											// listener again.
											compoundButton.setChecked(false);

											item.setVaccinationStatus(false);

											item.setUpdatedDateTime(Calendar
													.getInstance().getTime());

											// The stored date is cleared with the item's status
											// and timestamp already updated, and then the list is
											// reloaded.
											item.unsetVaccinationDateLocally(_context);

											update();

											Toast.makeText(
													_context,
													R.string.activity_unset_vaccination_successfully,
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception ex) {
										Logger.log(
												_context,
												"ChildVaccinationListAdapter onNegative onCheckedChanged",
												ex);
									}
								}
							}
						});

			} catch (Exception ex) {
				// A failure while binding is logged, and the row is returned partly bound.
				Logger.log(_context, "ChildVaccinationListAdapter getView", ex);
			}
		}

		return view;
	}

	/**
	 * Replaces _items with the DAO's rows for this child and group and redraws the list. A
	 * ParseException from the query propagates to the caller.
	 */
	public void update() throws ParseException {
		_items = ChildrenVaccination.getInstance(_context)
				.getAllByChildIdAndGroupId(_childId, _groupId);

		notifyDataSetChanged();
	}
}
