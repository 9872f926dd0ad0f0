/*
 * Hosts one deals list fragment and a submit-coupon form shown in a dialog. onCreate and the
 * refresh action build a DealsFragment for the page stored in PublishedDealsManager and swap it
 * into the container. Home and back reset shared search state in PublishedDealsManager and
 * navigate to the parent activity. The submit action first runs MyAsyncTaskShowSuggestion, which
 * loads merchant names in the background, then builds the dialog through callSubmitCouponDialog
 * and attaches the shared suggestion adapter, so the dialog's views exist only after that task
 * finishes. A valid form is encoded into submit_coupon_url, and SubmitCoupon fetches that URL off
 * the main thread and reports the reply in a toast.
 */
package com.zenbelia.edealinfoinc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.parser.CategoryStorePageFunctionsModel;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.ConnectionDetector;
import com.zenbelia.edealinfoinc.setup.InputValidator;
import com.zenbelia.edealinfoinc.setup.LoadAppConfig;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * The form views, the dialog and the date fields are instance fields because the anonymous
 * listeners, the date callback and both AsyncTasks read them; each call to callSubmitCouponDialog
 * reassigns them to the newly built dialog.
 */
public class DealsFragmentContainerActivity extends ActionBarActivity{
	/**
	 * Rebuilt from context and queried again right before each network action, so
	 * isInternetPresent reflects the state at the moment of the tap.
	 */
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	ShareActionProvider mshareActionProvider = null;
	Context context=null;	
	FrameLayout fragment_container=null;
	Menu dealsFragmentContainerActivityMenu =null;
	/**
	 * Written by the submit button once the form passes validation, read by SubmitCoupon on its
	 * background thread, and reset to empty after a non-empty reply.
	 */
	String submit_coupon_url="";
	/**
	 * These stay null until callSubmitCouponDialog runs, so any listener or task that touches them
	 * has to run after the suggestion task has built the dialog.
	 */
	private EditText couponmerchant=null,coupontitle=null,couponcode=null,couponexpdate=null,couponcodeurl=null;
	private TextView validation_message_text=null;
	ListView suggestionListView=null;
	Button submitbtn=null,cancelbtn=null;
	CheckBox printablecoupon=null;
	/**
	 * Holds the picker returned by onCreateDialog; the activity's managed-dialog mechanism keeps
	 * and reuses it, so it is built once and then only refreshed in onPrepareDialog.
	 */
	DatePickerDialog _date = null;
	/**
	 * The submit form; SubmitCoupon dismisses it after a non-empty reply and the clear button
	 * dismisses it directly.
	 */
	private Dialog myDialog;
    /**
     * These hold today's date, which is the picker's starting value and its lower bound. They are
     * refreshed in callSubmitCouponDialog and onPrepareDialog.
     */
    private int month;
    private int year;
    private int day;
    /**
     * Scratch calendar read for today's day, month and year; a fresh instance replaces it each
     * time those three fields are refreshed.
     */
    private Calendar cal;
    /**
     * Passed to showDialog by both expiry-field listeners; onCreateDialog ignores the id and
     * always builds the date picker.
     */
    static final int DATE_DIALOG_ID = 100;

    // the callback received when the user "sets" the Date in the DatePickerDialog
   private DatePickerDialog.OnDateSetListener datePickerListener 
                = new DatePickerDialog.OnDateSetListener() {

         // Runs when the user confirms a date and writes it into couponexpdate as a zero-padded
         // year-month-day string, the form later sent as expdate.
         public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        	 try{
        		 String add_zero_to_month="",add_zero_to_day="";
                 // The picker's month is zero-based, so one is added before padding: index 2
                 // becomes 3, which is under ten and written as 03, while index 10 becomes 11 and
                 // is written unpadded.
                 if(selectedMonth + 1 < 10){
                	 add_zero_to_month="0"+(selectedMonth+1);
                 }else{
                	 add_zero_to_month=""+(selectedMonth+1);
                 }
                 // Days are already one-based, so day 7 becomes 07; with month index 2 the text
                 // ends in -03-07.
                 if(selectedDay < 10){
                	 add_zero_to_day="0"+selectedDay;
                 }else{
                	 add_zero_to_day=""+selectedDay;
                 }
                couponexpdate.setText(selectedYear+"-"+add_zero_to_month+"-"+add_zero_to_day);
        	 }catch (OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch (Exception e) { 		    	  
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
		    	}
         }
    };
	/**
	 * Builds the screen in order: layout and action bar first, then shared cleanup, then the first
	 * fragment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_deals_fragment_container);
			// APP_NAME goes through Html.fromHtml, so any markup in it is rendered as styled title
			// text.
			getSupportActionBar().setTitle(Html.fromHtml(PublishedDealsManager.APP_NAME));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// Kept for ConnectionDetector, showAlertDialog and the suggestion task's
			// ProgressDialog, which reads this field when the task object is constructed.
			context=this;
			fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
			// Made visible here and hidden again by home and back before leaving.
			fragment_container.setVisibility(View.VISIBLE);		
			// Image loading is cancelled and cached results are cleared before updateLayout, so
			// the fragment it places is created after both have run.
			PublishedDealsManager.cancelLoadingImagesOfAllApplication();
			PublishedDealsManager.clearResultMemory();
			updateLayout();
	      }catch(OutOfMemoryError e){
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
		    }catch(Exception e){				    	
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
		    }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try{
				    // The inflated menu is stored, and the search action view is wired to this
				    // activity's searchable configuration so the SearchManager dispatches its
				    // queries.
				    getMenuInflater().inflate(R.menu.activity_deals_fragment_container_actions, menu);
				    dealsFragmentContainerActivityMenu = menu;
				    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				    SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
				    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
				    
	      }catch(OutOfMemoryError e){
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
		    }catch(Exception e){				    	
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
		    }
		// The superclass result is returned even when inflation throws and the catch only logs.
		return super.onCreateOptionsMenu(menu);
	}

	/*(non-Javadoc)
	 * @see android.app.Activity#onPause()*/
	
	@Override
	public void onPause() {
		super.onPause();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		try{
				// Reports the activity start to EasyTracker; it is paired with activityStop in
				// onStop.
				EasyTracker.getInstance(this).activityStart(this);
		 }catch(OutOfMemoryError e){
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
	       }catch (Exception app) {
				if(PublishedDealsManager.APP_DEBUG){
					app.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(app));
				}
	       }
		
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		try{
			 // Ends the EasyTracker session opened in onStart.
			 EasyTracker.getInstance(this).activityStop(this);
			}catch(OutOfMemoryError e){
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
		    }catch (Exception app) {
					if(PublishedDealsManager.APP_DEBUG){
						app.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(app));
					}
		    }
		
	}
	
	/*(non-Javadoc)
	 * @see android.app.Activity#onRestart()*/
	 
	@Override
	public void onRestart() {
		super.onRestart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true from inside the switch; only unhandled items, or an item
		// whose handling threw, fall through to the superclass result below.
		boolean return_value=true;
		try{
		int id = item.getItemId();
		
		// Check internet connectivity before handling the action
		cd = new ConnectionDetector(context);
		isInternetPresent = cd.isConnectingToInternet();
			switch (id) {
		    case R.id.action_social_share_my:
		    	// Sharing is delegated to HomeActionBarActivity with this screen's name as the
		    	// source.
		    	HomeActionBarActivity.onShareClick("DealsFragmentContainerActivity");
			 return return_value;
		    case R.id.action_refresh:
		    	// Sets the current page to itself and rebuilds the fragment; updateLayout pushes a
		    	// back-stack entry on every call, and onBackPressed never pops these because it
		    	// navigates up instead.
		    	PublishedDealsManager.setPage(PublishedDealsManager.PAGE);
		    	updateLayout();
			 return return_value;
		    case R.id.action_submit_coupon:
		    	if (isInternetPresent) {
		        	// The dialog is not opened here: the task loads merchant names first and calls
		        	// callSubmitCouponDialog in onPostExecute. SUB_PAGE is set right after execute
		        	// returns, before the background work has finished.
		        	new MyAsyncTaskShowSuggestion().execute();
		        	PublishedDealsManager.SUB_PAGE = "submit_coupon";
		        	
		        } else {
		                // Internet connection is not present
		                // Ask user to connect to Internet
		        	showAlertDialog(context, "No Internet Connection", "Please check Internet connection.", false);
		        }
			 return return_value;
			case android.R.id.home:		
				// Home resets the shared search keyword to empty and the all-tab flag to YES,
				// stops image loading and hides the container before navigating; onBackPressed
				// repeats the same steps.
				PublishedDealsManager.COUPONS_SEARCH_KEYWORD="";
				PublishedDealsManager.COUPONS_ALL_TAB_SELECTED="YES";	
				PublishedDealsManager.cancelLoadingImagesOfAllApplication();
				fragment_container.setVisibility(View.GONE);
				
					// NavUtils builds the intent from the parent activity declared in the
					// manifest, and navigateUpTo returns to it and finishes this activity.
					Intent upIntent = NavUtils.getParentActivityIntent(this);
					// navigate up to the logical parent activity
					NavUtils.navigateUpTo(this, upIntent);
				
				return return_value;	
				
		  default:
			  break;
		  }
		
	}catch(OutOfMemoryError e){
		if(PublishedDealsManager.APP_DEBUG){
			e.printStackTrace();
			AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		}
    }catch(Exception e){	    	
		if(PublishedDealsManager.APP_DEBUG){
			e.printStackTrace();
			AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		}
    }
		// Reached for unhandled items and after a caught error.
		return_value = super.onOptionsItemSelected(item);

		return return_value;
	}
	  @Override
	  public void onBackPressed() {
		// super.onBackPressed is not called, so fragment back-stack entries added by updateLayout
		// are not popped here; instead back resets the same shared state as the home button and
		// goes to the parent.
		try{
				PublishedDealsManager.COUPONS_SEARCH_KEYWORD="";
				PublishedDealsManager.COUPONS_ALL_TAB_SELECTED="YES";
				PublishedDealsManager.cancelLoadingImagesOfAllApplication();
				fragment_container.setVisibility(View.GONE);
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				// navigate up to the logical parent activity
				NavUtils.navigateUpTo(this, upIntent);
	    }catch(OutOfMemoryError e){
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
	    }catch(Exception e){	    	
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
	    }
	  }

	/**
	 * Replaces whatever sits in fragment_container with a new DealsFragment whose role argument is
	 * PublishedDealsManager.PAGE, read at call time; refresh relies on that to reload the list.
	 */
	private void updateLayout() {
		try{
			DealsFragment dealsFragment = new DealsFragment();
					Bundle args = new Bundle();
					args.putString("dealsFragmentRole", PublishedDealsManager.PAGE);
					dealsFragment.setArguments(args);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fragment_container, dealsFragment);
					// Every call pushes a back-stack entry, the first fragment included.
					transaction.addToBackStack(null);
					// commit is asynchronous, so the new fragment appears only after the current
					// main-thread work returns.
					transaction.commit();
		 }catch(OutOfMemoryError e){
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
	    }catch(Exception e){	    	
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
	    }
	}
		/**
		 * Shows the submit coupon dialog, wires up its form fields,
		 * merchant suggestions, expiry date picker and buttons.
		 */
		private void callSubmitCouponDialog() {
			try{
				// A new Dialog is built on every call, so the views found below belong to this
				// instance and replace the references from any earlier one.
				myDialog = new Dialog(DealsFragmentContainerActivity.this);
				myDialog.setContentView(R.layout.submit_coupon);
				myDialog.setCancelable(true);
	            // Today's date is captured when the form opens; onPrepareDialog captures it again
	            // each time the picker is shown.
	            cal = Calendar.getInstance();
	            day = cal.get(Calendar.DAY_OF_MONTH);
	            month = cal.get(Calendar.MONTH);
	            year = cal.get(Calendar.YEAR);
				submitbtn = (Button)myDialog.findViewById(R.id.submitButton);
				cancelbtn= (Button)myDialog.findViewById(R.id.clearButton);
				printablecoupon= (CheckBox)myDialog.findViewById(R.id.checkbox_printable);
				couponmerchant= (EditText)myDialog.findViewById(R.id.et_merchant);
				coupontitle= (EditText)myDialog.findViewById(R.id.et_title);
				couponcode= (EditText)myDialog.findViewById(R.id.et_couponcode);
				couponexpdate= (EditText)myDialog.findViewById(R.id.et_expdate);
				couponcodeurl= (EditText)myDialog.findViewById(R.id.et_codeurl);
				validation_message_text= (TextView)myDialog.findViewById(R.id.validation_message);
				suggestionListView =(ListView)myDialog.findViewById(R.id.ListViewsuggestion);
				myDialog.setTitle("Submit Coupon");
				// Display the dialog
				myDialog.show();
				//SetOnFocusChangeListener
				
				couponmerchant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Leaving the merchant field hides the suggestions, so the list shows only
						// while the merchant is being typed.
						if(!hasFocus)  {
							try{
								suggestionListView.setVisibility(View.GONE);
							}catch(OutOfMemoryError e){
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
						    }catch (Exception app) {
									if(PublishedDealsManager.APP_DEBUG){
										app.printStackTrace();
										AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(app));
									}
						    }
							
						   }
					}
				});
				//Set couponmerchant Listner
				couponmerchant.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence cs, int start, int before, int count) 
						{
							
						}		
						@Override
						public void afterTextChanged(Editable arg0) 
						{
							try{
								// Filtering starts at three characters: 'ab' hides the list, while
								// 'abc' filters the shared adapter and shows it. An empty field
								// also runs the filter, with empty text, but the next check then
								// hides the list. The list is shown only when the adapter exists,
								// which MyAsyncTaskShowSuggestion sets up.
								if(arg0.length()>2 || arg0.length()==0)
								{
									if (PublishedDealsManager.myadapterStore != null) {
										PublishedDealsManager.myadapterStore.getFilter().filter(arg0);	
										suggestionListView.setVisibility(View.VISIBLE);
									}	
									
								}
								if(arg0.length()<=2)
								{
									suggestionListView.setVisibility(View.GONE);
								}	
							}catch(OutOfMemoryError e){
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
						    }catch (Exception app) {
									if(PublishedDealsManager.APP_DEBUG){
										app.printStackTrace();
										AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(app));
									}
						    }

						}
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
						{
						}
				});
				//set suggestionListView ClickListner
				suggestionListView.setClickable(true);
				suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try{
							 // Picking an item copies its name into the merchant field. That
							 // setText fires afterTextChanged at once, which for names over two
							 // characters filters again and shows the list, so the next line must
							 // hide it afterwards.
							 CategoryStorePageItem categoryStorePageItem =  (CategoryStorePageItem) parent.getItemAtPosition(position);
							 couponmerchant.setText(categoryStorePageItem.getName());
							 suggestionListView.setVisibility(View.GONE);
						 }catch(OutOfMemoryError e){
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
						    }catch(Exception e){	    	
						    	if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
						    }
					}
		    		
		    	});
				// The checkbox switches the form between two kinds of coupon. The submit handler
				// tells them apart only by whether the code URL field holds text, not by the
				// checkbox.
				printablecoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				     @Override
				     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						try{
							if (isChecked)
			                {
								// printable coupon: only the code url field is shown
								couponcodeurl.setVisibility(View.VISIBLE);
								couponcode.setVisibility(View.GONE);
								coupontitle.setVisibility(View.GONE);
			                }
			                else
			                {
			                	// the code url is dropped, so the form is checked and sent as a code
			                	couponcodeurl.setText("");
			                	couponcodeurl.setVisibility(View.GONE);
								couponcode.setVisibility(View.VISIBLE);
								coupontitle.setVisibility(View.VISIBLE);
			                }
					    }catch(OutOfMemoryError e){
							if(PublishedDealsManager.APP_DEBUG){
								e.printStackTrace();
								AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
							}
					    }catch (Exception app) {
								if(PublishedDealsManager.APP_DEBUG){
									app.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(app));
								}
					    }
				         
				     }
				});
				submitbtn.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{ 
						try{
							// Exactly one of the two branches below sets hasError; the URL is
							// built and sent only when it stays false.
							boolean hasError=false;
							 String encodingScheme = "UTF-8";
							 try{
								 
								 	String couponmerchant1="",coupontitle1="",couponcode1="",couponexpdate1="",couponcodeurl1="";
								 	// Title and code are trimmed, passed through
								 	// InputValidator.getReplacedString and written back before
								 	// validation, so the user sees the text that is checked and
								 	// sent.
								 	coupontitle.setText(InputValidator.getReplacedString(coupontitle.getText().toString().trim()));
									couponcode.setText(InputValidator.getReplacedString(couponcode.getText().toString().trim()));
									

									// length counts the raw text, so whitespace alone takes this
									// branch: '   ' has length 3, trims to empty and fails with
									// validation_msg. Here only the merchant and a URL that
									// InputValidator.isFormCopuponURLError accepts are required;
									// title and code are not checked.
									if(couponcodeurl.length() > 0 ){
										if(couponcodeurl.getText().toString().trim().equals("") || couponmerchant.getText().toString().trim().equals("")){
											hasError=true;
											validation_message_text.setVisibility(View.VISIBLE);
											validation_message_text.setText(R.string.validation_msg);
										}else if(InputValidator.isFormCopuponURLError(couponcodeurl.getText().toString())){
											hasError=true;
											validation_message_text.setVisibility(View.VISIBLE);
											validation_message_text.setText("Please Enter Valid Code URL Code.");
										}else{
											validation_message_text.setVisibility(View.GONE);
											validation_message_text.setText("");
										}
									}else{
										
											// A code coupon needs merchant, title and code all
											// non-blank, then title and code must each pass
											// InputValidator.isFormFeildsHasError for their kind;
											// the first failing check sets the message and the
											// later ones are skipped.
											if(coupontitle.getText().toString().trim().equals("") || couponcode.getText().toString().trim().equals("") || couponmerchant.getText().toString().trim().equals("")){
												hasError=true;
												validation_message_text.setVisibility(View.VISIBLE);
												validation_message_text.setText(R.string.validation_msg);
											}else if(InputValidator.isFormFeildsHasError("title", coupontitle.getText().toString())){
												hasError=true;
												validation_message_text.setVisibility(View.VISIBLE);
												validation_message_text.setText("Please Enter Valid Offer.");
											}else if(InputValidator.isFormFeildsHasError("code", couponcode.getText().toString())){
												hasError=true;
												validation_message_text.setVisibility(View.VISIBLE);
												validation_message_text.setText("Please Enter Valid Coupon Code.");
											}else{
												validation_message_text.setVisibility(View.GONE);
												validation_message_text.setText("");
											}
										
									}
									
									if(!hasError){
										// Each value is URL-encoded as UTF-8 so separators cannot
										// break the query: a merchant 'A & B' becomes A+%26+B. The
										// expiry date is never checked, so an empty one is sent as
										// expdate= with nothing after it, and a blank code URL
										// gives code_url= the same way.
										couponmerchant1=URLEncoder.encode(couponmerchant.getText().toString(), encodingScheme);
										coupontitle1=URLEncoder.encode(coupontitle.getText().toString(), encodingScheme);
										couponcode1=URLEncoder.encode(couponcode.getText().toString(), encodingScheme);
										couponexpdate1=URLEncoder.encode(couponexpdate.getText().toString(), encodingScheme);
										couponcodeurl1=URLEncoder.encode(couponcodeurl.getText().toString(), encodingScheme);
										
										// Parameters go in a fixed order, code, title, expdate,
										// name and code_url, with the merchant carried as name.
										String ulrstring=PublishedDealsManager.SITE_SUBMIT_COUPON_URL+"?code="+couponcode1+"&title="+coupontitle1+"&expdate="+couponexpdate1+"&name="+couponmerchant1+"&code_url="+couponcodeurl1;
										submit_coupon_url=ulrstring;
										
										// Checked again here because the earlier check ran when
										// the form was requested, not when it is sent.
										cd = new ConnectionDetector(context);
										isInternetPresent = cd.isConnectingToInternet();
										if (isInternetPresent) {
								        	new SubmitCoupon().execute();
								        } else {
								                // Internet connection is not present
								                // Ask user to connect to Internet
								        	showAlertDialog(context, "No Internet Connection", "Please check Internet connection.", false);
								        }
										
									}
							 } catch (UnsupportedEncodingException e) { 
								 	// UTF-8 is a charset every Java platform must support, so this
								 	// catch is not expected to run; it only prints when debugging.
								 	if(PublishedDealsManager.APP_DEBUG){
										e.printStackTrace();
									}
								
									
							}
					 }catch(OutOfMemoryError e){
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
							 }catch (Exception e) {
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
							 }
					}
				});	
				//show the date picker when exp date gains focus
				couponexpdate.setOnFocusChangeListener(new View.OnFocusChangeListener()  {
				    // Focus and click both open the picker: focus covers the first tap or keyboard
				    // move into the field, and click covers later taps while the field already has
				    // focus.
				    public void onFocusChange(View v, boolean gainFocus) {
				         if (gainFocus) {
				        	try{
								showDialog(DATE_DIALOG_ID);
				    	    }catch(OutOfMemoryError e){
				    	    	if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
				    	    }catch (Exception e) {
									if(PublishedDealsManager.APP_DEBUG){
										e.printStackTrace();
										AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
									}
				    	    }
				        }
				    }
				});
				//show the date picker when exp date is clicked
				couponexpdate.setOnClickListener(new View.OnClickListener() {
					
				    public void onClick(View v) {
				    	try{
							showDialog(DATE_DIALOG_ID);
			    	    }catch(OutOfMemoryError e){
			    	    	if(PublishedDealsManager.APP_DEBUG){
								e.printStackTrace();
								AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
							}
			    	    }catch (Exception e) {
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
			    	    }

				    }
				});
				// Empties every text field, the date included, then dismisses; the checkbox and
				// the validation message are left as they are, and the next opening builds a new
				// dialog anyway.
				cancelbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{ 
						try{
							couponmerchant.setText("");
							coupontitle.setText("");
							couponcode.setText("");
							couponcodeurl.setText("");
							couponexpdate.setText("");
							myDialog.dismiss();
					 }catch(OutOfMemoryError e){
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
							 }catch (Exception e) {
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
									AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
								}
							 }
					 }
					});	
			  }catch(OutOfMemoryError e){
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					 }
			         catch (Exception e) {
							if(PublishedDealsManager.APP_DEBUG){
								e.printStackTrace();
								AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
							}
					 }
			}



		/**
		 * Managed-dialog factory behind showDialog; it ignores id, so any id yields the date
		 * picker, seeded with the year, month and day set in callSubmitCouponDialog.
		 */
		@Override
		@Deprecated protected Dialog onCreateDialog(int id) {
		    _date = new DatePickerDialog(this, datePickerListener, year, month, day){
		        @Override
		        public void onDateChanged(DatePicker view, int cyear, int cmonthOfYear, int cdayOfMonth) {
		        	try{
			            // Stops any child of the picker from taking focus; it is applied again on
			            // every change.
			            view.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			            // dates before today are reset to today
			            if (cyear < DealsFragmentContainerActivity.this.year) {
			               view.updateDate(DealsFragmentContainerActivity.this.year, DealsFragmentContainerActivity.this.month, DealsFragmentContainerActivity.this.day);
			            }
			            // The three checks reset to today for an earlier year, an earlier month in
			            // the current year, or an earlier day in the current month. With today at
			            // month index 5, day 15, picking index 5 day 10 in the same year trips the
			            // third check, while index 6 day 1 passes all three.
			            if (cmonthOfYear < DealsFragmentContainerActivity.this.month && cyear == DealsFragmentContainerActivity.this.year) {
			               view.updateDate(DealsFragmentContainerActivity.this.year, DealsFragmentContainerActivity.this.month, DealsFragmentContainerActivity.this.day);
			            }
			            if (cdayOfMonth < DealsFragmentContainerActivity.this.day && cyear == DealsFragmentContainerActivity.this.year && cmonthOfYear == DealsFragmentContainerActivity.this.month) {
			               view.updateDate(DealsFragmentContainerActivity.this.year, DealsFragmentContainerActivity.this.month, DealsFragmentContainerActivity.this.day);
			            }
		            }catch(OutOfMemoryError e){
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					}catch(Exception e){					    	
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					}
		        }
		    };
		   
		    return _date;
		}
		@Override
		protected void onPrepareDialog(int id, Dialog dialog) 
		{
			try{
	            // Runs before every display of the managed picker, unlike onCreateDialog, so
	            // today's date is read again and the picker is reset to it; a date chosen earlier
	            // is not kept as the starting value.
	            super.onPrepareDialog(id, dialog);
	            cal = Calendar.getInstance();
			    day = cal.get(Calendar.DAY_OF_MONTH);
			    month = cal.get(Calendar.MONTH);
			    year = cal.get(Calendar.YEAR);
	            ((DatePickerDialog) dialog).updateDate(year,month,day);
			}catch(OutOfMemoryError e){
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
			}catch(Exception e){
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
			}
	    }
	
	
	/** AsyncTask that loads the merchant suggestion list in background
	 * and then shows the submit coupon dialog.
	 */
	private class MyAsyncTaskShowSuggestion extends AsyncTask<Void, Void, Void> {

		/**
		 * Built when the task object is constructed, from the context field that onCreate sets to
		 * this activity.
		 */
		private final ProgressDialog dialogSubmitCoupon = new ProgressDialog(
				DealsFragmentContainerActivity.this.context);

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
					// Merchant names are loaded only when the shared list is null or empty, so
					// later openings reuse what the first load fetched.
					if(CategoryStorePageFunctionsModel.SuggestionMerchantItems != null){
						if(CategoryStorePageFunctionsModel.SuggestionMerchantItems.size()==0){
							CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
						}
					}else{
						CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
					}
				
		      }catch(OutOfMemoryError e){
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}catch(Exception e){
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
			    }
			
			return null;
		}

		
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			try{
					// show a progress dialog
					dialogSubmitCoupon.setMessage("Loading submit coupon form...");
					// Not cancelable, so the user waits until onPostExecute dismisses it.
					dialogSubmitCoupon.setCancelable(false);
					dialogSubmitCoupon.show();
					
		      }catch(OutOfMemoryError e){
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}catch(Exception e){
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
			    }

		}
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Void result) {

			try{
					// dismiss the dialog after loading the suggestions
					if (dialogSubmitCoupon.isShowing()) {
						dialogSubmitCoupon.dismiss();
					}
					// The form has to be built before the adapter is attached, because
					// callSubmitCouponDialog is what assigns suggestionListView.
					callSubmitCouponDialog();
					// A single adapter is kept in PublishedDealsManager.myadapterStore and reused
					// across dialogs, built with the base context once the merchant names loaded.
					if(PublishedDealsManager.myadapterStore==null && CategoryStorePageFunctionsModel.SuggestionMerchantItems != null){
						PublishedDealsManager.myadapterStore = new StoreSuggestionAdapter(getBaseContext(), R.layout.suggetion_list_layout, CategoryStorePageFunctionsModel.SuggestionMerchantItems);
					}
					// The same adapter object is set on each new dialog's list, and
					// notifyDataSetChanged refreshes that list for the adapter's current data.
					suggestionListView.setAdapter(PublishedDealsManager.myadapterStore);
					PublishedDealsManager.myadapterStore.notifyDataSetChanged();
		      }catch(OutOfMemoryError e){
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}catch(Exception e){
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
			    }
		}
		

	}
	/**
	 * Sends the built URL in the background; doInBackground returns null and keeps the reply in
	 * submit_cop_responce, which onPostExecute reads instead of its result parameter.
	 */
	private class SubmitCoupon extends AsyncTask<String, Void, String> {
		String submit_cop_responce="";
	     @Override
	     protected void onPreExecute() {
			 
	     }

	     @Override
	     protected String doInBackground(String... params) {
	    	 try{
	    		 // Fetches the body at the URL; if this throws, the field keeps its initial empty
	    		 // string, which onPostExecute treats as failure.
	    		 submit_cop_responce = LoadAppConfig.getStringContent(submit_coupon_url);
	    	 }catch(OutOfMemoryError e){
	 				if(PublishedDealsManager.APP_DEBUG){
	 					e.printStackTrace();
	 					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
	 				}
	 		    }catch(Exception e){					    	
	 		    	if(PublishedDealsManager.APP_DEBUG){
	 					e.printStackTrace();
	 					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
	 				}
	 		    }
	         
			return null;
	    	
	     }
	     @Override
	     protected void onPostExecute(String result) {
	    	 try{
				 // An empty response means the request failed: the form stays open with its
				 // fields, so the user can send it again.
				 if(submit_cop_responce.equals("")){
					 Toast.makeText(getBaseContext(), "Coupon not submitted. Please check Internet connection and try again.", Toast.LENGTH_LONG).show();
					 return;
				 }
				 // Any non-empty reply is shown verbatim in a long toast, whatever its text says.
				 Toast.makeText(getBaseContext(), ""+submit_cop_responce, Toast.LENGTH_LONG).show();
				 // The dialog is closed and the fields are cleared whatever the site replied.
				 submit_coupon_url="";
				// Closing dialog
				 myDialog.dismiss();
				 couponmerchant.setText("");
				 coupontitle.setText("");
				 couponcode.setText("");
				 couponcodeurl.setText("");
				 couponexpdate.setText("");
	    	}catch(OutOfMemoryError e){
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
		    }catch (Exception app) {
				if(PublishedDealsManager.APP_DEBUG){
					app.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(app));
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
    public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
    	try{
    			// The builder uses the context passed in; the callers here pass the activity's
    			// context field.
    			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	 
		        // Setting AlertDialog Title
		        alertDialog.setTitle(title);
		 
		        // Setting AlertDialog Message
		        alertDialog.setMessage(message);
		 
		        // Setting alert dialog icon
		        alertDialog.setIcon(status ? R.drawable.success : R.drawable.fail);
		 
		        // Setting OK Button
		        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
			            	try{
								// The OK button only dismisses the alert and leaves the screen as
								// it was.
								if(alertDialog != null){
									alertDialog.dismiss();
								}
							}catch(OutOfMemoryError e){
								if(PublishedDealsManager.APP_DEBUG){
									e.printStackTrace();
								}
						    }catch(Exception e){						    	
							   if(PublishedDealsManager.APP_DEBUG){
								   e.printStackTrace();
							   }
						    }
		            }
		        });
		 
		        // Showing Alert Message
		        alertDialog.show();
		 }catch(OutOfMemoryError e){
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
	    }catch(Exception e){	    	
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
	    }
    }
}
