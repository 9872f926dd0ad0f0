/*
 * Backs a store suggestion list that narrows as the user types. The constructor copies the given
 * items twice: one copy stays as the full set and the other holds the rows shown. getFilter hands
 * out one shared filter. Its performFiltering matches the typed text against the full set off the
 * UI thread, and its publishResults swaps in the matches and reloads the adapter's own rows, which
 * getView then draws. Failures are caught, and in debug builds they are logged to a file.
 */
package com.zenbelia.edealinfoinc;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.util.ArrayList;

public class StoreSuggestionAdapter extends ArrayAdapter<CategoryStorePageItem> {
    private Context context; 
    private int rowResourceId;
    /**
     * Rows currently shown; getView reads this list by position, and publishResults replaces it
     * after each filtering.
     */
    private ArrayList<CategoryStorePageItem> catStoreArrayList = null;
    /**
     * Full item set that every filtering scans; nothing here changes it after the constructor.
     */
    private ArrayList<CategoryStorePageItem> originalArrayList = null;
    private CategoryStoreFilter filter;

    public StoreSuggestionAdapter(Context context, int textViewResourceId,   ArrayList<CategoryStorePageItem>  catStoreArrayList) {
        super(context, textViewResourceId, catStoreArrayList);
        try {
        this.context = context;
        this.rowResourceId = textViewResourceId;
        // Both lists are fresh copies of the given items, so replacing the shown rows leaves the
        // full set intact.
        this.catStoreArrayList = new ArrayList<CategoryStorePageItem>();
        this.catStoreArrayList.addAll(catStoreArrayList);
		originalArrayList = new ArrayList<CategoryStorePageItem>();
		originalArrayList.addAll(catStoreArrayList);
        }
        catch (OutOfMemoryError e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				// Save the exception as string and save as text file
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				// Save the exception as string and save as text file
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
    }
    
    @Override
	public Filter getFilter() {
		// Created on first use and then reused, so every caller shares one filter.
		if (filter == null) {
			filter = new CategoryStoreFilter();
		}
		return filter;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; convertView is not reused.
        View rowView = inflater.inflate(rowResourceId, parent, false);
        
        try 
        {
        TextView textView = (TextView) rowView.findViewById(R.id.textViewSuggestedStore);
        
        // Row text is the item's toString, the same text the filter matches against.
        textView.setText(catStoreArrayList.get(position)
				.toString());
        }
		catch (OutOfMemoryError e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				// Save the exception as string and save as text file
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				// Save the exception as string and save as text file
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
        return rowView;
    }
    
    private class CategoryStoreFilter extends Filter
	{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			try {
			// Lower-cases the query, and the item text is lower-cased below too, so matching
			// ignores case.
			constraint = (constraint == null) ? null : constraint.toString().toLowerCase();

			if (constraint != null && constraint.toString().length() > 0) {

				ArrayList<CategoryStorePageItem> filteredItems = new ArrayList<CategoryStorePageItem>();

				for (int i = 0, l = originalArrayList.size(); i < l; i++) {

					CategoryStorePageItem categoryStorePageItem = originalArrayList.get(i);

					// at most 5 suggestions are kept
					if (categoryStorePageItem.toString().toLowerCase().contains(constraint)) {
						// Matches are kept in list order until five are found. For example, typing
						// "Mart" keeps "Walmart" and "Kmart" if they are among the first five
						// items that contain "mart".
						if (filteredItems.size() < 5) {
							filteredItems.add(categoryStorePageItem);
						}
					}
				}

				results.count = filteredItems.size();

				results.values = filteredItems;

			}
			else {
				// A null or empty query returns the whole set, and publishResults then makes
				// catStoreArrayList the same list object as originalArrayList.
				synchronized (this) {
					results.values = originalArrayList;
					results.count = originalArrayList.size();
				}
			}
			}
			catch (OutOfMemoryError e) {
				if (PublishedDealsManager.APP_DEBUG) {
					e.printStackTrace();
					// Save the exception as string and save as text file
					AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
				}
				// On failure an empty result, with no values and a count of 0, is returned instead
				// of a partial one.
				results = new FilterResults();
			}catch (Exception e) {
				if (PublishedDealsManager.APP_DEBUG) {
					e.printStackTrace();
					// Save the exception as string and save as text file
					AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
				}
				results = new FilterResults();
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			try {
			// Runs on the UI thread. Copying the new list into the adapter's own storage with
			// clear and add keeps the count the ListView asks for equal to the rows getView draws.
			catStoreArrayList = (ArrayList<CategoryStorePageItem>) results.values;
			notifyDataSetChanged();
			clear();
			for (int i = 0, l = catStoreArrayList.size(); i < l; i++) {
				add((CategoryStorePageItem) catStoreArrayList.get(i));
			}
			// Invalidating makes the list rebuild its rows from the refreshed data.
			notifyDataSetInvalidated();
			}catch (OutOfMemoryError e) {
				if (PublishedDealsManager.APP_DEBUG) {
					e.printStackTrace();
					// Save the exception as string and save as text file
					AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
				}
			}catch (Exception e) {
				if (PublishedDealsManager.APP_DEBUG) {
					e.printStackTrace();
					// Save the exception as string and save as text file
					AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
				}
			}

		}
	}
}
