/*
 * Screen for one child, taken from the "childId" extra, listing that child's vaccination groups
 * through ChildVaccinationGroupListAdapter with the child's name as subtitle. Tapping a group
 * opens ChildVaccinationListActivity with the child and group ids. The menu opens AddChildActivity
 * in update mode, or deletes the child after confirmation. onResume rebuilds the adapter so
 * changes made on other screens appear on return, and a successful edit refreshes the subtitle.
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

import java.text.ParseException;

import sa.gov.brivetra.eservices.vaccination.R;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Locale;
import sa.gov.brivetra.eservices.vaccination.commons.utils.Logger;
import sa.gov.brivetra.eservices.vaccination.model.ChildInfo;
import sa.gov.brivetra.eservices.vaccination.model.VaccinationGroupInfo;

public class ChildVaccinationGroupsListActivity extends SherlockActivity {

	private int _childId;
	/**
	 * Created in initViews during onCreate and refreshed by onResume.
	 */
	ChildVaccinationGroupListAdapter _adapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Any setup failure is logged and the activity stays, built only as far as it got.
		try {
			super.onCreate(savedInstanceState);
			Locale.initLocale(this);
			setTitle(R.string.activity_child_vaccination_groups_label);
			setContentView(R.layout.activity_child_vaccination_groups_list);
			// Defaults to 0 when the extra is absent.
			_childId = getIntent().getIntExtra("childId", 0);
			initActionBar();
			updateSubTitle();
			initViews();
		} catch (Exception ex) {
			Logger.log(this, "ChildVaccinationGroupsListActivity onCreate", ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Also runs right after onCreate on first start, repeating the load done by the
			// adapter's constructor.
			_adapter.update();
		} catch (Exception ex) {
			Logger.log(this, "ChildVaccinationGroupsListActivity onResume", ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.menu_group_list, menu);
		} catch (Exception ex) {
			Logger.log(this, "ChildVaccinationGroupsListActivity onCreateOptionsMenu", ex);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			// Request code 1 is the one onActivityResult matches to show the update toast.
			case R.id.mi_update_child: {
				Intent i = new Intent(this, AddChildActivity.class);
				i.putExtra("UpdateAction", true);
				i.putExtra("childId", _childId);
				startActivityForResult(i, 1);
				break;
			}
			case R.id.mi_delete_child: {
				confirmChildDelete();
				break;
			}
			}
		} catch (Exception ex) {
			Logger.log(this, "ChildVaccinationGroupsListActivity onCreateOptionsMenu", ex);
		}
		// Both menu actions break here and still return the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a saved edit shows the toast and reloads the name. The group list itself is
		// refreshed by onResume when this screen returns.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Toast.makeText(this, R.string.activity_update_child_successfully, Toast.LENGTH_SHORT).show();
			updateSubTitle();
		}
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void updateSubTitle() {
		try {
			// Any failure looking up the child is logged and leaves the subtitle unchanged.
			String childName = ChildInfo.getById(this, _childId).getChildName();
			getSupportActionBar().setSubtitle(childName);
		} catch (Exception ex) {
			Logger.log(this, "ChildVaccinationGroupsListActivity updateSubTitle", ex);
		}
	}

	private void initViews() throws ParseException {
		ListView listView = (ListView) findViewById(R.id.listView);
		_adapter = new ChildVaccinationGroupListAdapter(this, _childId);
		listView.setAdapter(_adapter);
		// Shown in place of the list when the child has no vaccination records and so no groups.
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The group is read by position through getItem, since every row id is 0.
				VaccinationGroupInfo vaccinationGroup = (VaccinationGroupInfo) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(
						ChildVaccinationGroupsListActivity.this,
						ChildVaccinationListActivity.class);
				intent.putExtra("childId", _childId);
				intent.putExtra("groupId",
						vaccinationGroup.getVaccinationGroupId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Only Yes deletes. On success a toast is shown and the screen finishes, returning to the one
	 * before.
	 */
	private void confirmChildDelete() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.activity_child_vaccination_delete_child_title)
				.setMessage(
						R.string.activity_child_vaccination_delete_child_message)
				.setPositiveButton(R.string.Yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								try {
									// On an exception it is reported, no toast is shown and the
									// screen stays open.
									ChildInfo.localDelete(ChildVaccinationGroupsListActivity.this, _childId);
									Toast.makeText(
											ChildVaccinationGroupsListActivity.this,
											R.string.activity_child_vaccination_delete_child_successfully,
											Toast.LENGTH_LONG).show();
									ChildVaccinationGroupsListActivity.this.finish();
								} catch (Exception ex) {
									Logger.log(ChildVaccinationGroupsListActivity.this, "ChildVaccinationGroupsListActivity delete child", ex);
								}
							}
						})
				.setNegativeButton(R.string.No,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Do nothing
							}
						}).show();
	}

}
