/*
 * Screen that adds a new child or edits a stored one, chosen by the boolean "UpdateAction" intent
 * extra. onCreate sets the title and builds the views, and only in update mode fills the form from
 * the child named by the "childId" extra. The chosen birth date lives as a Date in the birth-date
 * view's tag. The date picker or loadChild writes that tag, and validation and saving read it
 * back. Tapping the add layout runs validateInput, saves through ChildInfo.localUpdate or
 * localAdd, sets RESULT_OK and finishes.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.Dialog;
import sa.gov.brivetra.eservices.vaccination.commons.utils.DateUtil;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Font;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;

public class AddChildActivity extends SherlockActivity {

	/**
	 * True when started with "UpdateAction" set. It switches the title, the form prefill, the save
	 * call and the duplicate-name check.
	 */
	private boolean _isUpdateAction;
	/**
	 * Set only when loadChild finds the child, so it stays 0 if the lookup returns null.
	 */
	private int _loadedChildId;
	/**
	 * Name as stored when loaded. validateInput compares against it so an unchanged name is not
	 * reported as a duplicate of itself.
	 */
	private String _loadedChildName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Locale.initLocale(this);

		_isUpdateAction = getIntent().getBooleanExtra("UpdateAction", false);

		if (_isUpdateAction)
			setTitle(R.string.activity_update_child_label);
		else
			setTitle(R.string.activity_add_child_label);

		setContentView(R.layout.activity_add_child);
		initActionBar();
		initViews();

		// Must follow initViews, because loadChild selects a spinner position on the adapter set
		// there and writes into views styled there.
		if (_isUpdateAction)
			loadChild();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			switch (item.getItemId()) {
			// The action-bar home button acts like back; other items go to the superclass.
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
			}
		} catch (Exception ex) {
			Logger.log(this, "AddChildActivity onOptionsItemSelected", ex);
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initViews() {
		((TextView) findViewById(R.id.tvDescription)).setTypeface(Font
				.getBoldFont(this));
		((TextView) findViewById(R.id.tvAddChild)).setTypeface(Font
				.getBoldFont(this));

		((TextView) findViewById(R.id.tvBirhtDateLabel)).setTypeface(Font
				.getBoldFont(this));
		((TextView) findViewById(R.id.tvChildNameLabel)).setTypeface(Font
				.getBoldFont(this));
		((TextView) findViewById(R.id.tvGenderLabel)).setTypeface(Font
				.getBoldFont(this));

		Spinner genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
		// Order matters: position 0 is the prompt. loadChild selects the stored gender as a
		// position, and validation rejects a selected item id of 0.
		final List<String> items = Arrays.asList(
				getString(R.string.gender_select),
				getString(R.string.gender_male),
				getString(R.string.gender_female));
		ArrayAdapter<String> adapter = new GenderSpinnerAdapter(this,
				android.R.layout.simple_spinner_item, items);
		genderSpinner.setAdapter(adapter);

		((EditText) findViewById(R.id.tvChildName)).setTypeface(Font
				.getLightFont(this));

		final TextView tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);
		tvBirthDate.setTypeface(Font.getLightFont(this));
		tvBirthDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the date held in the tag, which is null until a date has
				// been picked or loaded.
				Dialog.showDatePickerDialog(AddChildActivity.this,
						R.string.select_birthDate, (Date) tvBirthDate.getTag(),
						true, new Dialog.DatePickerResult() {
							@Override
							public void onPositive(final Date date) {
								Date currentDate = Calendar.getInstance()
										.getTime();
								// Only dates strictly before now are accepted. Text and tag are
								// set together so display and saved value agree, and a rejected
								// date leaves the previous ones in place.
								if (date.before(currentDate)) {
									tvBirthDate.setText(DateUtil
											.getDateForDisplay(
													AddChildActivity.this, date));
									tvBirthDate.setTag(date);
								} else {
									CommonHelper
											.showToast(
													AddChildActivity.this,
													R.string.child_date_is_not_valid,
													Toast.LENGTH_SHORT,
													Gravity.TOP);
								}
							}

							@Override
							public void onNegative() {
							}
						});
			}
		});

		LinearLayout llAdd = (LinearLayout) findViewById(R.id.llAdd);
		llAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addChildClicked(v);
			}
		});
	}

	/**
	 * Switches the labels to update wording, then copies the stored child into the form. A null
	 * child leaves the form empty, and any exception is logged with the form filled only as far as
	 * it got.
	 */
	private void loadChild() {
		((TextView) findViewById(R.id.tvDescription))
				.setText(R.string.activity_update_child);
		((TextView) findViewById(R.id.tvAddChild))
				.setText(R.string.activity_update_child_updateButton);

		int childId = getIntent().getIntExtra("childId", 0);
		try {
			ChildInfo child = ChildInfo.getById(this, childId);
			if (child != null) {
				_loadedChildId = childId;
				_loadedChildName = child.getChildName();
				((EditText) findViewById(R.id.tvChildName)).setText(child
						.getChildName());
				String birthDate = DateUtil.getDateForDisplay(this,
						child.getBirthDate());
				((TextView) findViewById(R.id.tvBirthDate)).setText(birthDate);
				((TextView) findViewById(R.id.tvBirthDate)).setTag(child
						.getBirthDate());

				// Set Gender
				Spinner genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
				// A null gender selects the prompt at position 0, which validation refuses until a
				// real gender is picked.
				if (child.getGender() == null)
					genderSpinner.setSelection(0);
				else
					genderSpinner.setSelection(child.getGender());
			}
		} catch (Exception ex) {
			Logger.log(this, "AddChildActivity loadChild", ex);
		}
	}

	/**
	 * Reads the gender as the spinner's selected item id and the birth date from the tag, so both
	 * must be in the state validateInput checked. An exception is logged and the screen stays open
	 * without a result.
	 */
	public void addChildClicked(View view) {
		try {
			if (validateInput()) {
				TextView tvChildName = (TextView) findViewById(R.id.tvChildName);
				final String childName = tvChildName.getText().toString();

				Spinner genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
				final int gender = (int) genderSpinner.getSelectedItemId();

				TextView tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);
				final Date birthDate = (Date) tvBirthDate.getTag();

				if (_isUpdateAction)
					ChildInfo.localUpdate(this, _loadedChildId, childName,
							gender, birthDate);
				else
					ChildInfo.localAdd(this, childName, gender, birthDate);

				// RESULT_OK tells the starting screen the child was saved.
				Intent retIntent = new Intent();
				setResult(RESULT_OK, retIntent);
				finish();
			}
		} catch (Exception ex) {
			Logger.log(this, "AddChildActivity addChildClicked", ex);
		}
	}

	/**
	 * Checks name, gender, birth date, age and then name uniqueness, stopping at the first
	 * failure. It sets an error on the failing field and clears the errors of fields already
	 * passed.
	 */
	private boolean validateInput() throws ParseException {

		// Child name
		TextView tvChildName = (TextView) findViewById(R.id.tvChildName);
		String childName = tvChildName.getText().toString();
		// Only an exactly empty name is refused; a name of spaces passes.
		if (childName.equals("")) {
			tvChildName.setError(getString(R.string.required));
			return false;
		}
		tvChildName.setError(null);

		// Gender
		Spinner genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
		TextView tvGenderLabel = (TextView) findViewById(R.id.tvGenderLabel);
		int gender = (int) genderSpinner.getSelectedItemId();
		if (gender == 0) {
			tvGenderLabel.setError(getString(R.string.gender_select));
			return false;
		}
		tvGenderLabel.setError(null);

		// Birth date
		TextView tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);
		String birthDateText = tvBirthDate.getText().toString();
		// An unpicked date is recognised by the text still equalling the SelectItem string, so the
		// layout's initial text has to be that resource.
		if (birthDateText.equals(getString(R.string.SelectItem))) {
			tvBirthDate.setError(getString(R.string.required));
			return false;
		}
		tvBirthDate.setError(null);

		Date birthDate = (Date) tvBirthDate.getTag();
		final Date currentDate = Calendar.getInstance().getTime();
		// Whole days since birth, truncated by dividing milliseconds by 86,400,000. A child born
		// 2131 days ago gives 2131 and is refused with an error and a toast; exactly 2130 passes.
		int diff = (int) ((currentDate.getTime() - birthDate
				.getTime()) / (1000 * 60 * 60 * 24));
		if (diff > 2130) {
			tvBirthDate.setError(getString(R.string.child_age_is_not_allowed));
			Toast.makeText(this, R.string.child_age_is_not_allowed,
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			tvBirthDate.setError(null);
		}

		// New children are always checked with ChildInfo.isExist. In update mode the lookup runs
		// only when the name differs from the loaded one.
		if (!_isUpdateAction || (_isUpdateAction && !childName.equals(_loadedChildName)))
			if (ChildInfo.isExist(this, childName)) {
				tvChildName.setError(getString(R.string.name_is_exist));
				return false;
			}

		return true;
	}

}
