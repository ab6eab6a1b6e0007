/*
 * Shows a single-choice dialog of download groups loaded through GroupDao, headed by a "none"
 * entry. It reports the chosen group id to a listener only when the positive button is pressed.
 * Tapping a row just records that row's id and shows its name in a toast. Each call to show
 * reloads the groups and clears any earlier pick.
 */
package com.cyleto.instagramdownloader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.control.GroupDao;
import com.cyleto.instagramdownloader.models.DownloadState;

import java.util.ArrayList;
import java.util.List;

public class GroupPickerDialog {
	private Activity activity;
	/**
	 * Marks that no row has been picked yet. It is compared against in the positive-button
	 * handler.
	 */
	private final long noGroupId = -12000000L;
	
	private GroupSelectListener listener;
	private long selectedGroupId = noGroupId;
	public GroupPickerDialog(Activity activity, GroupSelectListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	public interface GroupSelectListener{
		void onGroupSelected(long groupId);
	}
	
	public void show(){
		final List<DownloadState> groups = new ArrayList<DownloadState>();
		// Cleared on every show, so a pick made in an earlier showing never reaches the listener.
		selectedGroupId = noGroupId;
		GroupDao.loadGroups(activity, groups);
		DownloadState none = new DownloadState();
		none.setName(activity.getString(R.string.group_none));
		none.setId(DownloadState.INVALID_VALUE);
			
		// Inserted first, so dialog positions run one ahead of the loaded groups. Its id is
		// INVALID_VALUE, which GroupDao.saveFollowUsersToGroup takes as "in no group".
		groups.add(0, none);
		
		String[] labels = new String[groups.size()];
		for (int i = 0; i < groups.size(); i++) {
			labels[i] = groups.get(i).getName();
		}
		// The -1 passed to setSingleChoiceItems starts the dialog with no row checked, so
		// selectedGroupId stays at noGroupId until the user taps a row.
		new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.choose_group))
			.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the list that includes the "none" row. Position 0 therefore
					// yields INVALID_VALUE, and position 1 yields the first loaded group.
					selectedGroupId = groups.get(which).getId();
					Toast.makeText(activity, groups.get(which).getName(), Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton(activity.getResources().getString(R.string.no), null)
			.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no pick, the positive button does nothing.
					if (selectedGroupId != noGroupId && listener != null) {
						listener.onGroupSelected(selectedGroupId);
					}
				}
			})
			.show();
	}
}
