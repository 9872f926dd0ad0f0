/*
 * Opening screen that loads the first batch of new coupons and then hands over to the home screen.
 * onCreate checks for a connection. With one, it resets the shared state in PublishedDealsManager
 * and starts DownloadFileFromURL; without one, it shows an alert whose OK button closes the
 * activity. The background task loads the configuration, parses the new-coupons XML feed, fills
 * the store suggestions if needed and reads up to COUPONS_PER_LOAD deals, reporting progress to
 * the bar. onPostExecute then starts HomeActionBarActivity and finishes this activity.
 */
package com.zenbelia.edealinfoinc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.widget.ProgressBar;

import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.parser.CategoryStorePageFunctionsModel;
import com.zenbelia.edealinfoinc.parser.XMLParser;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.ConnectionDetector;
import com.zenbelia.edealinfoinc.setup.LoadAppConfig;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends ActionBarActivity 
{
	/**
	 * Shows load progress as whole-percent values sent from doInBackground.
	 */
	protected ProgressBar mProgressBar;
	protected boolean mbActive;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
		
			// APP_NAME is passed through Html.fromHtml, so it may carry HTML markup or entities.
			getSupportActionBar().setTitle(Html.fromHtml(PublishedDealsManager.APP_NAME));
		    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
		    
			mProgressBar = (ProgressBar) findViewById(R.id.adprogress_progressBar);
			
			// With debugging on, the log file is set up first, because every catch block below
			// writes to it.
			if(PublishedDealsManager.APP_DEBUG) 
				AppLogFileWriter.createFileOnDevice(false);
			
			Boolean isInternetPresent = false;
			
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	
			// get Internet status
			isInternetPresent = cd.isConnectingToInternet();
				
			if (isInternetPresent)
			{
				// Shared state is reset before the download starts: image loading is cancelled,
				// memory held by PublishedDealsManager is cleared, and the page is set to
				// NEW_COUPONS with no sub-page.
				PublishedDealsManager.APP_REFRESH = true;		
				
				PublishedDealsManager.cancelLoadingImagesOfAllApplication();
				PublishedDealsManager.clearAllMemory();
				PublishedDealsManager.setPage("NEW_COUPONS");
				PublishedDealsManager.setSubPage("");
				
				// doInBackground never reads this argument; the feed URL comes from
				// PublishedDealsManager.
				new DownloadFileFromURL().execute("");
			}
			else {
				// no connection, alert user
				showAlertDialog(MainActivity.this, "No Internet Connection",
		                  "Please check Internet connection.", false);
			}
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
	public void onPause()
	{
	    super.onPause();   
	}  
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    try
	    {
	    	// activityStart here and activityStop in onStop mark the span during which EasyTracker
	    	// counts this screen as visible.
	    	EasyTracker.getInstance(this).activityStart(this);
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
	public void onStop()
	{
	    super.onStop();
	    try
	    {
	    	EasyTracker.getInstance(this).activityStop(this);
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

	public void showAlertDialog(Context context, String title, String message, Boolean status) 
	{
		try
		{
			// status chooses between the success and fail icons and decides what the OK button
			// does.
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	 
			// Setting Dialog Title
			alertDialog.setTitle(title);
			
			// Setting Dialog Message
			alertDialog.setMessage(message);
			
			// Setting alert dialog icon
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
	 
			// Setting OK Button
			alertDialog.setButton("OK",  new DialogInterface.OnClickListener() {
				// When status is false, as in the no-connection case, OK also closes this
				// activity; when it is true, OK only dismisses the dialog.
				public void onClick(DialogInterface dialog, int which) {
					if(!status)
						MainActivity.this.finish();
					if(alertDialog != null)
						alertDialog.dismiss();					
				}
	
			});
	
			// Showing Alert Message
			alertDialog.show();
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


	/**
	 * Runs the initial load off the UI thread and sends progress as strings, which
	 * onProgressUpdate parses for the bar.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> 
	{
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();             
		 }


		@Override
        protected String doInBackground(String... f_url)
		{       
            try 
            {	            	
           	 	// Progress is split into COUPONS_PER_LOAD + 4 steps using integer division. If
           	 	// COUPONS_PER_LOAD were 10, the total would be 14. The four fixed steps would give
           	 	// 7, 14, 21 and 28, and deal i would give 100*(i+5)/14, from 35 for the first deal
           	 	// up to 100 for the tenth.
           	 	int TOTAL_LENGTH = PublishedDealsManager.COUPONS_PER_LOAD + 4;            	 	
            	publishProgress(""+(100/TOTAL_LENGTH));
            	
            	// The configuration is loaded before the feed URL is read from
            	// PublishedDealsManager.
            	LoadAppConfig.LoadAppConfig(MainActivity.this);
	            	
	            URL url = new URL(PublishedDealsManager.SITE_NEW_COUPONS_XML);
	            
	    		// One parser is created on first use and kept in PublishedDealsManager for later
	    		// calls.
	    		if(PublishedDealsManager.XMLParserObject == null)
	    			PublishedDealsManager.XMLParserObject = new XMLParser();
	    		
	    		PublishedDealsManager.XMLParserObject.parseXmlFile(url, "NEW_COUPONS");
	    		publishProgress(""+(200/TOTAL_LENGTH));
	    		
	    		publishProgress(""+(300/TOTAL_LENGTH));	    			    				 	    		

	    		publishProgress(""+(400/TOTAL_LENGTH));

	    			    	
	            // This reads the document that the parse above is relied on to leave in
	            // publishedNewCouponsDocument; each item element is one deal.
	            NodeList nl = PublishedDealsManager.publishedNewCouponsDocument.getDocumentElement().getElementsByTagName("item");	        		

	            //############### Set some values before populating category store model arraylist ###################
	            PublishedDealsManager.setPage("NEW_COUPONS");
		 		PublishedDealsManager.setSubPage("");
		 		// The total records every item in the feed, not just the number loaded now.
		 		PublishedDealsManager.setTotalPublishedCouponsByPage(nl.getLength());
		 		PublishedDealsManager.skipLoading();		 		
		 		
		 		//########################## load suggetion stores ###########################################		   	 		
	    		if(CategoryStorePageFunctionsModel.SuggestionMerchantItems != null)
		 		{
		 			// Store suggestions are loaded only when the list is missing or empty, so a
		 			// list filled earlier is reused.
		 			if(CategoryStorePageFunctionsModel.SuggestionMerchantItems.size() == 0)		    	 				
		 				CategoryStorePageFunctionsModel.CategoryStoreLoadModel(); 
		 		}
		 		else
		 		{
		 			CategoryStorePageFunctionsModel.CategoryStoreLoadModel(); 	
		 		}	    	 				
		 		//####################### store suggetion loaded #############################################
	    			    							    		
	    		
	            if(nl != null && nl.getLength() > 0) 
		        {
	   	            // At most COUPONS_PER_LOAD deals are read now. nl.item returns null past the
	   	            // end of the list, which stops the loop early when the feed is shorter.
	   	            for (int i = 0; i < PublishedDealsManager.COUPONS_PER_LOAD; i++) 
	   	            {
	   	            	Element el = (Element) nl.item(i);
	   	            	if(el == null)
	            			break;
	   	            	PublishedDealsManager.XMLParserObject.getSingleDeal(el, "NEW_COUPONS");      	            	
	   	            	publishProgress(""+(100 * (i + 5)/TOTAL_LENGTH));
	   	     		}
		        }  	            	               
            	 
            }
	    	catch(OutOfMemoryError e)
			{
	    		// Failures are logged and swallowed, so onPostExecute still runs and the app moves
	    		// on to the home screen even if loading stopped partway.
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
         
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) 
         { 
        	try
        	{
        		// Runs on the UI thread; each value is a whole percent from doInBackground.
        		mProgressBar.setProgress(Integer.parseInt(progress[0])); //Updating progress bar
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
        protected void onPostExecute(String file_url) 
        {            
        	// The store suggestion adapter is built only once and kept in PublishedDealsManager,
        	// from SuggestionMerchantItems once they loaded; the submit form builds it otherwise.
        	try
        	{
        		//################ Load the action bar activity ###############################
        		if (null == PublishedDealsManager.myadapterStore && CategoryStorePageFunctionsModel.SuggestionMerchantItems != null) 
    			{
    				// Set the adapter for the store
    				PublishedDealsManager.myadapterStore = new StoreSuggestionAdapter(
    						getBaseContext(), R.layout.suggetion_list_layout,
    						CategoryStorePageFunctionsModel.SuggestionMerchantItems);
    			}    	
            	        		
    			// Calling finish() after starting the home screen removes this loading screen from
    			// the back stack, so Back does not return here.
    			Intent tabHostGlobalIntent = new Intent(getBaseContext(), HomeActionBarActivity.class);        			
    			tabHostGlobalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);            					
    			startActivity(tabHostGlobalIntent);
    			MainActivity.this.finish(); 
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
