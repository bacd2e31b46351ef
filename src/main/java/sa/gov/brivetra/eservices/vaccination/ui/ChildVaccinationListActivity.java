/*
 * Shows one child's vaccinations within one vaccination group as a list, titled with the group
 * name in the current language and subtitled with the child's name. The child and group ids come
 * from the launching intent and are handed to ChildVaccinationListAdapter, which loads and renders
 * the rows. The sort menu item opens a dialog, and the chosen order is passed back to that
 * adapter's sortItems. Any exception during setup or menu handling is logged rather than thrown.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;

public class ChildVaccinationListActivity extends SherlockActivity {

	private int _childId;
	private int _groupId;
	ChildVaccinationListAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Locale.initLocale(this);

			// Both ids must be read before initViews, because the adapter constructor queries rows
			// with them. A missing extra yields 0.
			_childId = getIntent().getIntExtra("childId", 0);
			_groupId = getIntent().getIntExtra("groupId", 0);

			// Arabic gets the group's Arabic name; every other language gets the English name.
			if (Locale.getCurrentLanguage(this) == Locale.Language.Arabic) {
				setTitle(VaccinationGroupInfo.getById(this, _groupId)
						.getVaccinationGroupArabicName());
			} else {
				setTitle(VaccinationGroupInfo.getById(this, _groupId)
						.getVaccinationGroupEnglishName());
			}

			getSupportActionBar().setSubtitle(
					ChildInfo.getById(this, _childId).getChildName());
			setContentView(R.layout.activity_child_vaccination_list);

			initActionBar();
			initViews();

		} catch (Exception ex) {
			// Titles are set before setContentView, so if the group or child lookup throws, the
			// layout and list are never set up and the error is only logged.
			Logger.log(this, "ChildVaccinationListActivity onCreate", ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.menu_financial_sort, menu);

		} catch (Exception ex) {
			Logger.log(this, "ChildVaccinationListActivity onCreateOptionsMenu",
					ex);
		}

		// Returning true shows the menu even when inflation failed and was logged.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			// Up acts like Back and consumes the event. The sort item breaks out instead and still
			// reaches the superclass handler.
			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.mi_sort:
				showSortCriteriaDialog();
				break;
			}

		} catch (Exception ex) {
			Logger.log(this, "ChildVaccinationListActivity onCreateOptionsMenu",
					ex);
		}

		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initViews() throws ParseException {

		ListView listView = (ListView) findViewById(R.id.listView);
		_adapter = new ChildVaccinationListAdapter(this, _childId, _groupId);
		listView.setAdapter(_adapter);
		// The ListView shows llEmpty in place of rows whenever the adapter's count is 0.
		listView.setEmptyView(findViewById(R.id.llEmpty));
	}

	private void showSortCriteriaDialog() {

		// set list items
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.menu_child_vaccination_sort_by_date_asc),
				getString(R.string.menu_child_vaccination_sort_by_date_desc) };

		// create the builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.menu_financial_sort_select));
		// add list items and set click listener
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The index follows the items array order: 0 sorts ascending by due date and 1
				// descending. Any other index does nothing.
				switch (item) {
				case 0:
					_adapter.sortItems(ChildVaccinationListAdapter.SortCriteria.DateAscSort);
					break;

				case 1:
					_adapter.sortItems(ChildVaccinationListAdapter.SortCriteria.DateDescSort);
					break;
				}
			}
		});
		// create and show the alter dialog
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Swaps the empty-state progress indicator for the empty image. INVISIBLE keeps the progress
	 * view's space in the layout.
	 */
	private void showEmptyImage() {
		View progress = findViewById(R.id.emptyLoadProgress);
		progress.setVisibility(View.INVISIBLE);

		View emptyImage = findViewById(R.id.emptyImage);
		emptyImage.setVisibility(View.VISIBLE);
	}
}
