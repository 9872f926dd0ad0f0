package com.zenbelia.edealinfoinc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbelia.edealinfoinc.parser.CategoryStorePageFunctionsModel;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.ConnectionDetector;
import com.zenbelia.edealinfoinc.setup.CustomEditText;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Screen listing all merchants, with a search box; tapping a row opens the deals for that
 * merchant. The adapter is static, so it outlives this fragment. The list is therefore fetched
 * once and then reused until adapterStore is set back to null.
 */
public class MerchantFragment extends Fragment {
	
	private static View mView;
	ListView storeListView = null;
	Context context = null;
	
	/**
	 * Shared across instances and null until the first load finishes. While it is null, typing in
	 * the search box does nothing and onResume starts a load.
	 */
	public static CategoryStorePageItemAdapter adapterStore = null;
	CustomEditText inputSearchStore = null;
	TextView display_messages_with_todaysdate = null;
	
	ConnectionDetector cd;
	
	Boolean isInternetPresent = false;

	/**
	 * The framework recreates fragments through this public no-argument constructor.
	 */
	public MerchantFragment() {
		// Empty constructor required for fragment subclasses
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try
		{
			context = getActivity();
			
			mView = inflater.inflate(R.layout.fragment_merchant, container, false);
			// Any view lookups should occur on the inflated mView hierarchy
			
			display_messages_with_todaysdate = (TextView) mView.findViewById(R.id.display_messages_with_todaysdate);
			
			storeListView = (ListView) mView.findViewById(R.id.storeListView);
			
			// A recreated view reuses the adapter from an earlier load instead of fetching the
			// list again.
			if(MerchantFragment.adapterStore != null)
			{
				storeListView.setAdapter(MerchantFragment.adapterStore);
				MerchantFragment.adapterStore.notifyDataSetChanged();
			}
			
			inputSearchStore = (CustomEditText) mView.findViewById(R.id.inputSearchStore);
			
			inputSearchStore.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence cs, int arg1, int arg2,
						int arg3) {

					try
					{
						if (MerchantFragment.adapterStore != null) {
							// Filtering runs off the UI thread and publishes back on it, so
							// results can arrive after later keystrokes.
							MerchantFragment.adapterStore.getFilter().filter(cs);
						}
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

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			
			
			storeListView.setClickable(true);

			storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try
					{
						// hide keyboard after press
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(inputSearchStore.getWindowToken(),0);
						
						// reset search keyword since this was not search from store name
						PublishedDealsManager.COUPONS_SEARCH_KEYWORD = "";
		
						// ListView Clicked item value
						CategoryStorePageItem  itemValue = (CategoryStorePageItem) parent.getItemAtPosition(position);
		
						Toast.makeText(context, "Coupons for " + itemValue.getName(), Toast.LENGTH_SHORT).show();
						
						// Concatenating with "" turns a null name into the text "null".
						PublishedDealsManager.COUPONS_SEARCH_KEYWORD = itemValue.getName() + "";
						
						String encodingScheme = "UTF-8";
						String encode_url = "";
		
						try {
							// Spaces become "+" and reserved characters are percent-encoded, e.g.
							// "Bed & Bath" gives "Bed+%26+Bath". Java always supports UTF-8, so
							// the catch below is not reached in practice. If it were, the part
							// would be just "merchantname=".
							encode_url = URLEncoder.encode(itemValue.getName() + "", encodingScheme);
						}
						catch (UnsupportedEncodingException e) {
							if (PublishedDealsManager.APP_DEBUG) {
								e.printStackTrace();
								// Save the exception as string and save as text file
								AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
							}
						}
		
						// Set before startActivity so the shared values are in place when the next
						// screen starts.
						PublishedDealsManager.COUPONS_SEARCH_URL_PART = "merchantname=" + encode_url;
						
						Intent globalIntent = new Intent(context, DealsFragmentContainerActivity.class);
						startActivity(globalIntent);
		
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
			});
			
			
			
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
		
		return mView;

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onResume()
	{
		//Called when the fragment is visible to the user and actively running (resumed)
		super.onResume();
		
		try
		{
			// ALL MERCHANT FILITERED LIST
			if(PublishedDealsManager.PAGE.equals("ALL_MERCHANT"))
			{
				
				if (PublishedDealsManager.APP_COUNTRY.equals("UK")) {
					display_messages_with_todaysdate.setText("All Stores");
				} else {
					display_messages_with_todaysdate.setText("All Merchants");
				}
				
				PublishedDealsManager.cancelLoadingImagesOfAllApplication();
				
				// Clearing the box fires the TextWatcher, and an empty filter brings back the full
				// list.
				inputSearchStore.setText("");
				// Clears search state shared with other screens so the merchant list starts
				// unfiltered.
				PublishedDealsManager.COUPONS_SEARCH_URL_PART = "";
				PublishedDealsManager.COUPONS_SEARCH_KEYWORD = "";
	
				cd = new ConnectionDetector(context);
	
				// Check for Internet Connection
				isInternetPresent = cd.isConnectingToInternet();
				// Loads only when nothing is cached; an existing adapter is shown as it is.
				if (isInternetPresent) {
					// Internet Connection is Present
					if (adapterStore == null) {
						// load the merchant list in a background thread
						new MyAsyncTaskCatStore().execute();
					}
	
				}
				else {
					// adapterStore stays null on this path, so the next onResume tries the load
					// again.
					this.showAlertDialog(context, "No Internet Connection", "Please check Internet connection.", false);
				}
			}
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
	public void onPause()
	{
		//Scenario when the app is sent to background when the fragment is visible to the user
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		// Called once the fragment is no longer visible to the user either because it's being destroyed or replaced
		super.onStop();
	}
	
	@Override
	public void onDestroyView()
	{
		// Cleans up resources related to the view
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		// The fragment is no longer in use
		super.onDestroy();		
	}
	
	@Override
	public void onDetach()
	{
		// Called after the fragment is no longer connected to its activity
		super.onDetach();
	}
	
	
	
	private class MyAsyncTaskCatStore extends AsyncTask<Void, Void, Void> {
		/**
		 * Built with the fragment's context when the task is created, which happens in onResume on
		 * the UI thread.
		 */
		private final ProgressDialog dialogCatStore = new ProgressDialog(context);

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			
			try
			{
				dialogCatStore.setMessage("Loading...");
				// Not cancellable, so the dialog covers the screen until onPostExecute dismisses
				// it.
				dialogCatStore.setCancelable(false);
				dialogCatStore.show();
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

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(Void... args) {
			
			try
			{
				
	
				// On the ALL_MERCHANT page the model is loaded only when MerchantItems is null or
				// empty. On any other page it is always reloaded.
				if (PublishedDealsManager.PAGE.equals("ALL_MERCHANT")) {
					if (CategoryStorePageFunctionsModel.MerchantItems != null) {
						if (CategoryStorePageFunctionsModel.MerchantItems.size() == 0) {
							CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
						}
					}
					else {
						CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
					}
				}
				else {
					CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
				}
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
			
			
			// Errors are only logged, so onPostExecute runs either way and shows whatever
			// MerchantItems holds, or no list when they never loaded.
			return null;
			
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final Void unused) {
			
			try
			{
				if (PublishedDealsManager.APP_COUNTRY.equals("UK")) {
					display_messages_with_todaysdate.setText("All Stores");
				} else {
					display_messages_with_todaysdate.setText("All Merchants");
				}
	
				// The adapter wraps MerchantItems only once, after they loaded; a failed load
				// leaves it null, so the next visit loads again. It is set on this task's list,
				// which may be a newer view than the one an earlier load filled.
				if (adapterStore == null && CategoryStorePageFunctionsModel.MerchantItems != null) {
					adapterStore = new CategoryStorePageItemAdapter(
							context, R.layout.row_cat_store_layout,
							CategoryStorePageFunctionsModel.MerchantItems);
				}
				if (adapterStore != null) {
					storeListView.setAdapter(adapterStore);
					adapterStore.notifyDataSetChanged();
				}
	
				if (this.dialogCatStore.isShowing()) {
					this.dialogCatStore.dismiss();
				}
	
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
	}
	
	/**
	 * Function to display simple Alert Dialog
	 * @param context - application context
	 * @param title - alert dialog title
	 * @param message - alert message
	 * @param status - success/failure (used to set icon)
	 * */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
			try {
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				
				// Set Dialog Title
				alertDialog.setTitle(title);
				
				// Set Dialog Message
				alertDialog.setMessage(message);
				
				// Set alert dialog icon
				alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
				
				// Set OK Button
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (alertDialog != null) {
								alertDialog.dismiss();
							}
						}
						catch (OutOfMemoryError e) {
							if (PublishedDealsManager.APP_DEBUG) {
								e.printStackTrace();
							}
						}catch (Exception e) {
							if (PublishedDealsManager.APP_DEBUG) {
								e.printStackTrace();
							}
						}
	
					}
				});
	
				// Show Alert Message
				alertDialog.show();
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
	
}
