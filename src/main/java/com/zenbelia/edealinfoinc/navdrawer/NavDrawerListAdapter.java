/*
 * Fills the navigation drawer's list: each row is the drawer_list_item layout, filled from the
 * NavDrawerItem at the same position in the list given to the constructor. The adapter keeps that
 * list by reference and does not copy it. getView reuses a recycled row when the list view offers
 * one and inflates a new row only when it does not.
 */
package com.zenbelia.edealinfoinc.navdrawer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.R;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: icon, title, and the counter when the item shows one.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a place in the list, not a particular
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating against the parent with attachToRoot false gives the row the parent's
				// layout params and leaves attaching it to the list view.
				convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
			}
			ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
			TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

			imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
			txtTitle.setText(navDrawerItems.get(position).getTitle());
			// A recycled row may still show another item's counter, so the counter is hidden
			// explicitly for items without one rather than left as it was.
			if (navDrawerItems.get(position).getCounterVisibility()) {
				txtCount.setText(navDrawerItems.get(position).getCount());
				txtCount.setVisibility(View.VISIBLE);
			} else {
				txtCount.setVisibility(View.GONE);
			}
		} catch (OutOfMemoryError e) {
			// Errors are only logged, and only in debug builds; the row is still returned in
			// whatever state it had reached.
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
		return convertView;
	}
}
