/*
 * Adapter that lists, for one child, each vaccination group containing at least one of that
 * child's vaccination records, sorted by month number. update builds the list by mapping each
 * record's joining id to its group through VaccinationJoint, dropping repeated groups and fetching
 * each group. It runs from the constructor, from the owning activity and after every switch
 * change. getView shows the group name in the current language, a switch whose state comes from
 * VaccinationGroupInfo.isVaccinationsInGroupAreSet, and the group date. Flipping the switch sets
 * the group's vaccinations to a picked date or unsets them, then rebuilds the list.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.Dialog;
import sa.gov.brivetra.eservices.vaccination.commons.trmanager.TRManager;
import sa.gov.brivetra.eservices.vaccination.commons.ui.SwitchButton;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Font;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.dao.ChildrenVaccination;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationGroup;
import sa.gov.brivetra.eservices.vaccination.dao.VaccinationJoint;
import sa.gov.brivetra.eservices.vaccination.model.ChildVaccinationInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationJointInfo;

public class ChildVaccinationGroupListAdapter extends BaseAdapter {

	private Context _context;
	private int _childId;
	private List<VaccinationGroupInfo> _items;

	/**
	 * Shared across getView calls and reassigned at the start of each one. The switch listeners
	 * use the captured button and item, not this field.
	 */
	private ViewHolder _holder;

	static class ViewHolder {
		TextView tvName;
		TextView tvDate;
		SwitchButton tbStatus;
	}

	public ChildVaccinationGroupListAdapter(final Context context,
			final int childId) throws ParseException {
		_context = context;
		_childId = childId;
		update();
	}

	@Override
	public int getCount() {
		// update runs in the constructor, so _items is set before the list first asks for a count.
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; callers read rows through getItem(position).
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row builds its holder once and keeps it in the view tag, and a recycled row takes
		// its holder back from the tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(
					R.layout.adapter_item_vaccination_group, null);

			_holder = new ViewHolder();
			_holder.tvName = (TextView) view.findViewById(R.id.tvName);
			_holder.tvName.setTypeface(Font.getBoldFont(_context));
			_holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			_holder.tvDate.setTypeface(Font.getLightFont(_context));
			_holder.tbStatus = (SwitchButton) view.findViewById(R.id.tbStatus);
			_holder.tbStatus.setTypeface(Font.getLightFont(_context));
			view.setTag(_holder);
		} else {
			_holder = (ViewHolder) view.getTag();
		}
		final VaccinationGroupInfo item = _items.get(position);
		if (item != null) {

			try {
				// The listener is removed before setChecked, so binding a recycled row cannot fire
				// the previous row's listener and open a picker or unset vaccinations.
				_holder.tbStatus.setOnCheckedChangeListener(null);

				// Set Name
				if (Locale.getCurrentLanguage(_context) == Locale.Language.Arabic) {
					_holder.tvName.setText(item.getVaccinationGroupArabicName());
				} else {
					_holder.tvName.setText(item
							.getVaccinationGroupEnglishName());
				}

				// Status and Date
				if (VaccinationGroupInfo.isVaccinationsInGroupAreSet(_context,
						_childId, item.getVaccinationGroupId())) {
					_holder.tbStatus.setChecked(true);

					Date date = VaccinationGroupInfo.getVaccinationGroupDate(
							_context, _childId, item.getVaccinationGroupId());
					// When the group counts as set but getVaccinationGroupDate returns no single
					// date, the different_vaccination_date text is shown instead.
					if (date != null)
						_holder.tvDate.setText(DateUtil.getDateForDisplay(
								_context, date));
					else
						_holder.tvDate
								.setText(R.string.different_vaccination_date);
				} else {
					_holder.tbStatus.setChecked(false);
					_holder.tvDate.setText("");
				}

				// Change text color if has modified items
				boolean isLocalModified = false;
				List<VaccinationJointInfo> joints = VaccinationJointInfo
						.getByGroupID(_context, item.getVaccinationGroupId());
				for (VaccinationJointInfo joint : joints) {
					// Pending local changes are looked up in TRManager under "joiningId,childId"
					// in the ChildrenVaccination table, so joining 12 for child 5 is checked as
					// "12,5". The first hit ends the loop.
					if (TRManager.isExist(_context, joint.getJoiningId() + ","
							+ String.valueOf(_childId),
							ChildrenVaccination.TableName)) {
						isLocalModified = true;
						break;
					}
				}
				// Light grey for a negative child id or a group with pending changes, darker grey
				// otherwise.
				if (_childId < 0 || isLocalModified)
					_holder.tvName.setTextColor(Color.parseColor("#ACACAC"));
				else
					_holder.tvName.setTextColor(Color.parseColor("#5E5E5E"));

				// Switch Button
				_holder.tbStatus
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(
									final CompoundButton compoundButton,
									boolean checked) {
								// Checking opens a picker with no preset date while the switch
								// stays on. A refused date or a cancel turns it back off.
								if (checked) {
									// Set date
									Dialog.showDatePickerDialog(
											_context,
											R.string.select_vaccinationDate,
											null,
											true,
											new Dialog.DatePickerResult() {

												@Override
												public void onPositive(Date date) {
													try {
														// A date failing isVaccinationDateValid for this
														// child is refused first, then any date after now.
														// Only a date passing both is written to every
														// vaccination in the group.
														if (!ChildVaccinationInfo
																.isVaccinationDateValid(
																		_context,
																		_childId,
																		date)) {
															// Unchecking here re-enters this listener with
															// false, which unsets the group only if it is
															// reported as set.
															compoundButton
																	.setChecked(false);
															Toast.makeText(
																	_context,
																	R.string.vaccianationDateOlderThanChildBirthDate,
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															final Date currentDate = Calendar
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
																VaccinationGroupInfo
																		.setVaccinationsInGroup(
																				_context,
																				_childId,
																				item.getVaccinationGroupId(),
																				date);
																// Rebuilds _items and notifies, so every row is
																// rebound from stored data rather than from the
																// switch state.
																update();
																Toast.makeText(
																		_context,
																		R.string.activity_set_group_vaccination_successfully,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													} catch (Exception ex) {
														Logger.log(
																_context,
																"ChildVaccinationGroupListAdapter onPositive onCheckedChanged",
																ex);
													}
												}

												@Override
												public void onNegative() {
													compoundButton
															.setChecked(false);
												}
											});
								} else {
									// Unchecking unsets the group only when it is reported as set.
									// After a refused or cancelled pick nothing further happens.
									try {
										if (VaccinationGroupInfo
												.isVaccinationsInGroupAreSet(
														_context,
														_childId,
														item.getVaccinationGroupId())) {
											compoundButton.setChecked(false);
											VaccinationGroupInfo
													.unsetVaccinationsInGroup(
															_context,
															_childId,
															item.getVaccinationGroupId());
											update();
											Toast.makeText(
													_context,
													R.string.activity_unset_group_vaccination_successfully,
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception ex) {
										Logger.log(
												_context,
												"ChildVaccinationGroupListAdapter onNegative onCheckedChanged",
												ex);
									}
								}
	                        }
	                });
			} catch (Exception ex) {
				Logger.log(_context, "ChildVaccinationGroupListAdapter getView", ex);
			}

		}
		return view;
	}

	public void update() throws ParseException {
		List<ChildVaccinationInfo> childVaccinations = ChildrenVaccination
				.getInstance(_context).getByChildID(_childId);

		// Insertion-ordered set drops repeats, so three records in group 4 give one row for group
		// 4 at its first-seen place.
		Set<Integer> groupsId = new LinkedHashSet<Integer>();
		for (ChildVaccinationInfo childVaccination : childVaccinations) {
			int joiningId = childVaccination.getJoiningId();
			int groupId = VaccinationJoint.getInstance(_context)
					.getById(joiningId).getVaccinationGroupId();
			groupsId.add(groupId);
		}

		List<VaccinationGroupInfo> tempGroups = new ArrayList<VaccinationGroupInfo>();
		for (int groupId : groupsId) {
			VaccinationGroupInfo group = VaccinationGroup.getInstance(_context)
					.getById(groupId);
			tempGroups.add(group);
		}

		// Ascending by month number. Equal months compare as 0, and Collections.sort is stable, so
		// they keep first-seen order.
		Collections.sort(tempGroups, new Comparator<VaccinationGroupInfo>() {
			@Override
			public int compare(VaccinationGroupInfo vaccinationGroupInfo,
					VaccinationGroupInfo vaccinationGroupInfo2) {
				return vaccinationGroupInfo.getMonthNumber() == vaccinationGroupInfo2
						.getMonthNumber() ? 0 : vaccinationGroupInfo
						.getMonthNumber() > vaccinationGroupInfo2
						.getMonthNumber() ? 1 : -1;
			}
		});

		// The whole list is replaced before notifying, so views never see a half-built list.
		_items = tempGroups;
		notifyDataSetChanged();
	}

}
