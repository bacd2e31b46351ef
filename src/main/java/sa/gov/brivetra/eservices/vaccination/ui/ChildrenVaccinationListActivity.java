/*
 * Shows the stored child vaccination records in a list and lets the user re-sort them from the
 * action bar menu. onCreate builds the layout and creates a ChildrenVaccinationListAdapter, and
 * onResume reloads it each time the screen returns. The adapter casts its context back to this
 * activity, reads the public _adapter field and calls showEmptyImage, so the adapter must be
 * created with this activity as its context. When the list has no rows, an empty layout is shown
 * in its place, and two helper methods choose which of that layout's two children is visible.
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
import sa.gov.brivetra.eservices.vaccination.ui.ChildrenVaccinationListAdapter.SortCriteria;

/**
 * Activity for displaying list of children vaccination group items for give children .
 * 
 */
public class ChildrenVaccinationListActivity extends SherlockActivity {

	/**
	 * Public so the adapter's switch listener can reach it through the activity and check the row
	 * count. It is assigned in initViews and is null until onCreate reaches that call.
	 */
	public ChildrenVaccinationListAdapter _adapter;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The locale is set up before the title and layout are applied. initViews needs
			// setContentView to have run first, because it looks up views by id.
			super.onCreate(savedInstanceState);
			Locale.initLocale(this);
			setTitle(R.string.activity_children_vaccination_list_label);
			setContentView(R.layout.activity_children_vaccination_list);
			initActionBar();
			initViews();
		} catch (Exception ex) {
			Logger.log(this, "ChildrenVaccinationListActivity onCreate", ex);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			// The list is reloaded on every resume, which replaces any order chosen earlier with
			// the sort dialog. The resulting count decides which child of the empty layout is
			// visible.
			_adapter.update();
			if (_adapter.getCount() <= 0)
				showEmptyImage();
			else
				showProgressImage();
		} catch (Exception ex) {
			Logger.log(this, "ChildrenVaccinationListActivity onResume", ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.menu_children_vaccination_list, menu);
		} catch (Exception ex) {
			Logger.log(this, "ChildrenVaccinationListActivity onCreateOptionsMenu", ex);
		}
		// Returns true even if inflating fails, so the menu is still treated as shown.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation returns here without calling super. The sort item breaks out of
				// the switch and falls through to the superclass result.
				onBackPressed();
				return true;
			case R.id.mi_sort:
				showSortCriteriaDialog();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Logger.log(this, "ChildrenVaccinationListActivity onCreateOptionsMenu", ex);
		}
		return super.onOptionsItemSelected(item);
	}

	/* (non-Javadoc)
	 * Initialize action bar
	 */
	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/* (non-Javadoc)
	 * This method will initialize views .
	 *
	 * @throws ParseException
	 */
	private void initViews() throws ParseException {
		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter loads its rows in its constructor, so getCount already holds the real count
		// on the next lines.
		_adapter = new ChildrenVaccinationListAdapter(this);
		listView.setAdapter(_adapter);
		// setEmptyView makes the ListView show llEmpty in place of the rows whenever the adapter
		// has no items.
		listView.setEmptyView(findViewById(R.id.llEmpty));

		if (_adapter.getCount() <= 0)
			showEmptyImage();
	}

	/* (non-Javadoc)
	 *  This method will show dialog for sorting items.
	 */
	private void showSortCriteriaDialog() {
		// The position of each label in this array is the index the click listener receives. It
		// must stay in the same order as the cases below: 0 date ascending, 1 date descending, 2
		// name ascending, 3 name descending.
		final CharSequence[] items = { getString(R.string.menu_child_vaccination_sort_by_date_asc),
				getString(R.string.menu_child_vaccination_sort_by_date_desc),
				getString(R.string.menu_child_vaccination_sort_by_name_asc),
				getString(R.string.menu_child_vaccination_sort_by_name_desc) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.menu_financial_sort_select));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					_adapter.sortItems(SortCriteria.DateAscSort);
					break;
				case 1:
					_adapter.sortItems(SortCriteria.DateDescSort);
					break;
				case 2:
					_adapter.sortItems(SortCriteria.NameAscSort);
					break;
				case 3:
					_adapter.sortItems(SortCriteria.NameDescSort);
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/* (non-Javadoc)
	 * This method will show image if list is empty.
	 */
	public void showEmptyImage() {
		// Only one of the two children of the empty layout is visible at a time. INVISIBLE keeps
		// the hidden view's space in the layout.
		findViewById(R.id.emptyLoadProgress).setVisibility(View.INVISIBLE);
		findViewById(R.id.emptyImage).setVisibility(View.VISIBLE);
	}
	
	/* (non-Javadoc)
	 *  This method will show progress image if list is empty.
	 */
	public void showProgressImage() {
		findViewById(R.id.emptyLoadProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.emptyImage).setVisibility(View.INVISIBLE);
	}
}
