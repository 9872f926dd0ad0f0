/*
 * Backs a list of category or store entries and narrows it as the user types. The constructor
 * keeps two private copies of the given items, and getFilter hands out one lazily built
 * CategoryStoreFilter. That filter matches against the full copy, then rewrites the adapter's own
 * list, so the count the adapter reports and the rows getView draws stay in step. Errors are
 * caught in each step and written to the app log only when PublishedDealsManager.APP_DEBUG is set.
 */
package com.zenbelia.edealinfoinc;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.util.ArrayList;

public class CategoryStorePageItemAdapter extends ArrayAdapter<CategoryStorePageItem> {
    private Context context;
    private int rowResourceId;	
    /**
     * Items currently shown; getView reads from it, and publishResults replaces it with each
     * filter result.
     */
    private ArrayList<CategoryStorePageItem> catStoreArrayList;
    /**
     * Full, unfiltered set; a non-empty query always searches this list, so a narrower query can
     * still find entries that an earlier query dropped.
     */
    private ArrayList<CategoryStorePageItem> originalArrayList;
    private CategoryStoreFilter filter;
    

    public CategoryStorePageItemAdapter(Context context, int textViewResourceId, ArrayList<CategoryStorePageItem> catStoreArrayList) {        
        super(context, textViewResourceId, catStoreArrayList);
        try
        {	        	
	        this.context = context;
	        
	        // Layout id inflated for every row in getView.
	        rowResourceId = textViewResourceId;
	        // Both lists are fresh copies, so clearing and refilling the adapter's own list during
	        // filtering leaves the full set in originalArrayList intact.
	        this.catStoreArrayList = new ArrayList<CategoryStorePageItem>();
	        this.catStoreArrayList.addAll(catStoreArrayList);
	        this.originalArrayList = new ArrayList<CategoryStorePageItem>();
	        this.originalArrayList.addAll(catStoreArrayList);
        }
        catch(OutOfMemoryError e)
    	{
    		if(PublishedDealsManager.APP_DEBUG) 
    		{
    			e.printStackTrace();
    			AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
    		}
    	}  
    	catch(Exception e)
    	{
    		if(PublishedDealsManager.APP_DEBUG) 
    		{
    			e.printStackTrace();
    			AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
    		}
    	}    
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so one filter instance serves every query.
        if (filter == null){
            filter = new CategoryStoreFilter();
        }
        return filter;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// A new row is inflated on every call and convertView is never reused; the row is returned
    	// even if filling it in below fails.
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View rowView = inflater.inflate(rowResourceId, parent, false);
    	
    	try
    	{        		
        	rowView.setBackgroundResource(R.drawable.listview_selector);
    	            	 
            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView); 
            TextView textView = (TextView) rowView.findViewById(R.id.textView);
            int imageFile = R.drawable.dot;
    		
    		// The text is the item's toString(), the same string the filter matches against.
    		textView.setText(catStoreArrayList.get(position).toString());
    		imageView.setImageResource(imageFile);
        }
        catch(OutOfMemoryError e)
    	{
    		if(PublishedDealsManager.APP_DEBUG) 
    		{
    			e.printStackTrace();
    			AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
    		}
    	}  
    	catch(Exception e)
    	{
    		if(PublishedDealsManager.APP_DEBUG) 
    		{
    			e.printStackTrace();
    			AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
    		}
    	}
	    	
	        return rowView;
    }
    
    private class CategoryStoreFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	FilterResults results;
        	
        	try
        	{
            	// Both the query and each item's text are lowercased, so matching ignores case:
            	// for the query "Sho", the item "Shoes" becomes "shoes", contains "sho" and is
            	// kept, while "Books" is dropped.
            	constraint = (constraint == null) ? null : constraint.toString().toLowerCase();            
            	results = new FilterResults();
            	
                if(constraint != null && constraint.toString().length() > 0) 
                {
                    ArrayList<CategoryStorePageItem> filteredItems = new ArrayList<CategoryStorePageItem>();

                    for(int i = 0, l = originalArrayList.size(); i < l; i++) 
                    {
                    	CategoryStorePageItem categoryStorePageItem = originalArrayList.get(i);
                        if(categoryStorePageItem.toString().toLowerCase().contains(constraint))
                        {
                            filteredItems.add(categoryStorePageItem);
                        }
                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } 
                else
                {
                    // A null or empty query restores the full list by returning the
                    // originalArrayList object itself, not a copy.
                    synchronized(this)
                    {
                        results.values = originalArrayList;
                        results.count = originalArrayList.size();
                    }
                }
        	}
        	catch(OutOfMemoryError e)
        	{
        		if(PublishedDealsManager.APP_DEBUG) 
        		{
        			e.printStackTrace();
        			AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
        		}            		
        		// On failure an empty FilterResults is returned, with a count of 0 and no values.
        		results = new FilterResults();
        	}  
        	catch(Exception e)
        	{
        		if(PublishedDealsManager.APP_DEBUG) 
        		{
        			e.printStackTrace();
        			AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
        		}            		
        		results = new FilterResults();
        	}
        	
            return results;
        }



        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            
        	try
        	{
        		// The shown list is swapped for the result, then the adapter's own list is cleared
        		// and refilled from it in the same order, so getView's positions line up with
        		// getCount().
        		catStoreArrayList = (ArrayList<CategoryStorePageItem>) results.values;
                notifyDataSetChanged();
                clear();
                for(int i = 0, l = catStoreArrayList.size(); i < l; i++)
                	add(catStoreArrayList.get(i));
                notifyDataSetInvalidated();
        	}
        	catch(OutOfMemoryError e)
        	{
        		if(PublishedDealsManager.APP_DEBUG) 
        		{
        			e.printStackTrace();
        			AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
        		}            		
        	}  
        	catch(Exception e)
        	{
        		if(PublishedDealsManager.APP_DEBUG) 
        		{
        			e.printStackTrace();
        			AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
        		}            		
        	}            
        	
        }
    }
}
