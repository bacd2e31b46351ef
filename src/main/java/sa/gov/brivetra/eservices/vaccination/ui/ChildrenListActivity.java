/*
 * Lists saved children and is the entry point to each child's vaccination groups.
 * ChildrenListAdapter loads and renders the rows; the adapter is built in onCreate and reloaded in
 * every onResume, so children added or changed in other screens appear on return. The menu either
 * adds a child, capped at ten, or opens a name-sort dialog whose choice is passed to the adapter's
 * sortItems. Tapping a child opens ChildVaccinationGroupsListActivity with the child's id, subject
 * to an online check when the id is negative.
 */
package sa.gov.brivetra.eservices.vaccination.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.libs.common.CommonHelper;

import java.text.ParseException;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;

public class ChildrenListActivity extends SherlockActivity {

	ChildrenListAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Locale.initLocale(this);

			setTitle(R.string.activity_children_list_label);

			setContentView(R.layout.activity_children_list);

			initActionBar();
			initViews();
		} catch (Exception ex) {
			Logger.log(this, "ChildrenListActivity onCreate", ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// onResume follows onCreate, so _adapter exists unless initViews failed. In that case
			// the resulting exception is caught and logged.
			_adapter.update();
		} catch (Exception ex) {
			Logger.log(this, "ChildrenListActivity onResume", ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.menu_children_list, menu);
		} catch (Exception ex) {
			Logger.log(this, "ChildrenListActivity onCreateOptionsMenu", ex);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {

			// Up acts like Back and consumes the event. The add and sort items break out instead
			// and still reach the superclass handler.
			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.mi_add_child:
				runAddChildActivity();
				break;

			case R.id.mi_sort:
				showSortCriteriaDialog();
				break;
			}

		} catch (Exception ex) {
			Logger.log(this, "ChildrenListActivity onCreateOptionsMenu", ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches runAddChildActivity, and only a successful add shows a toast. The
		// list itself is refreshed by the onResume that follows.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Toast.makeText(this, R.string.activity_add_child_successfully,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initViews() throws ParseException {

		ListView listView = (ListView) findViewById(R.id.listView);
		_adapter = new ChildrenListAdapter(this);
		listView.setAdapter(_adapter);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ChildInfo child = (ChildInfo) parent.getAdapter().getItem(
						position);
				// Children with a non-negative id open directly; a negative id opens only when
				// CommonHelper.isOnline returns true.
				if (child.getChildId() >= 0
						|| CommonHelper.isOnline(ChildrenListActivity.this,
								true)) {
					Intent intent = new Intent(ChildrenListActivity.this,
							ChildVaccinationGroupsListActivity.class);

					intent.putExtra("childId", child.getChildId());

					startActivity(intent);
				}
			}
		});
	}

	private void showSortCriteriaDialog() {

		// set list items
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.menu_child_vaccination_sort_by_name_asc),
				getString(R.string.menu_child_vaccination_sort_by_name_desc) };

		// create the builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.menu_financial_sort_select));
		// add list items and set click listener
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The index follows the items array order: 0 sorts names ascending and 1
				// descending. Any other index does nothing.
				switch (item) {
				case 0:
					_adapter.sortItems(ChildrenListAdapter.SortCriteria.NameAscSort);
					break;

				case 1:
					_adapter.sortItems(ChildrenListAdapter.SortCriteria.NameDescSort);
					break;
				}
			}
		});
		// create and show the alter dialog
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void runAddChildActivity() throws ParseException {
		// Children are counted through ChildInfo.getAll. With 10 already saved, 10 >= 10 shows the
		// limit toast and no add screen opens; with 9, the add screen starts.
		int count = ChildInfo.getAll(this).size();
		if (count >= 10) {
			Toast.makeText(this, R.string.children_maximum_limit,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, AddChildActivity.class);
			startActivityForResult(intent, 1);
		}
	}
}
