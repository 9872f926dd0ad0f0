/*
 * Shows deal search results and a coupon submission form. A search intent stores the query and its
 * URL-encoded form in PublishedDealsManager's static fields, clears earlier results and swaps in a
 * DealsFragment in the SEARCH role; a view intent is re-sent as a new activity start. The
 * submit-coupon menu item loads merchant suggestions on a background task, then opens a dialog
 * whose merchant field filters a shared suggestion adapter, whose checkbox switches between code
 * and code-URL entry, and whose expiry field opens a date picker bounded below by today. On submit
 * the fields are validated and encoded into a query string on the submit URL, which a second
 * background task fetches. Most methods and listeners wrap their work in catches for Exception and
 * OutOfMemoryError that only log, and only when APP_DEBUG is on.
 */
package com.zenbelia.edealinfoinc.actionbar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbelia.edealinfoinc.CategoryStorePageItem;
import com.zenbelia.edealinfoinc.DealsFragment;
import com.zenbelia.edealinfoinc.R;
import com.zenbelia.edealinfoinc.StoreSuggestionAdapter;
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
 * Fields are shared by the search flow, the submit dialog and its two tasks. All of them are used
 * on the UI thread except submit_coupon_url, which SubmitCoupon reads on its worker thread.
 */
public class SearchResultsActivity extends ActionBarActivity {

	/**
	 * Refreshed from a new ConnectionDetector on each menu selection, back press and submit click,
	 * so it reflects the moment of that action rather than startup.
	 */
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	/**
	 * Set to this in onCreate and used for toasts, alert dialogs, ConnectionDetector and the
	 * suggestion progress dialog, so those need onCreate to have reached that line.
	 */
	Context context = null;
	ShareActionProvider mshareActionProvider = null;
	FrameLayout fragment_container = null;
	Menu searchResultsActivityMenu = null;
	/**
	 * Built by the submit button from the encoded form fields. SubmitCoupon reads it when its
	 * background work starts and resets it to empty only after a non-empty response.
	 */
	String submit_coupon_url = "";

	/**
	 * Method : onCreate
	 * 
	 * @param Bundle
	 *            savedInstanceState
	 * @return none
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_search_results);
			getSupportActionBar().setTitle(Html.fromHtml(PublishedDealsManager.APP_NAME));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			context = this;
			// The container is made visible here and hidden again just before navigating up, in
			// both the home item and onBackPressed.
			fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
			fragment_container.setVisibility(View.VISIBLE);
			// The launching intent is handled right away, so a search that starts this activity
			// loads results without waiting for onNewIntent.
			handleIntent(getIntent());

		} catch (OutOfMemoryError e) {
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
	}

	/**
	 * Method : onCreateOptionsMenu
	 * 
	 * @param Menu
	 *            menu
	 * @return boolean
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_search_result_actions, menu);

			searchResultsActivityMenu = menu;

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			MenuItem searchItem = menu.findItem(R.id.action_search);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			// Links the action-bar SearchView to this component's searchable configuration; the
			// search framework then sends submitted queries back as ACTION_SEARCH intents, which
			// handleIntent processes.
			searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

		} catch (OutOfMemoryError e) {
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

		// Reached even after a caught failure, so the menu still appears, possibly with the search
		// view not yet wired.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Method : onStart
	 * 
	 * @param none
	 * @return none
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			// initialize google analytics
			EasyTracker.getInstance(this).activityStart(this);

		} catch (OutOfMemoryError e) {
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
	}

	/**
	 * Method : onStop
	 * 
	 * @param none
	 * @return none
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			// report to google analytics
			EasyTracker.getInstance(this).activityStop(this);

		} catch (OutOfMemoryError e) {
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
	}

	/**
	 * Method : onNewIntent
	 * 
	 * @param Intent
	 *            intent
	 * @return none
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// setIntent comes first so any later getIntent call sees this search instead of the
			// intent that created the activity.
			setIntent(intent);
			handleIntent(intent);

		} catch (OutOfMemoryError e) {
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
	}

	/**
	 * Method : handleIntent
	 * 
	 * @param Intent
	 *            intent
	 * @return none
	 */
	private void handleIntent(Intent intent) {

		try {
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

				// The typed text comes from the QUERY extra. When that extra is absent, the
				// intent's data string is used as the query instead.
				String query = intent.getStringExtra(SearchManager.QUERY);
				String queryString = intent.getDataString();
				if (query == null) {
					query = new String(queryString);
				}

				// Page state is set before updateLayout builds the fragment, so the new fragment
				// is created after the page has already switched to SEARCH.
				PublishedDealsManager.setPage("SEARCH");

				PublishedDealsManager.COUPONS_SEARCH_KEYWORD = "";
				Toast.makeText(context, "Coupons for " + query, Toast.LENGTH_SHORT).show();

				// Stored in static state that outlives this activity; onBackPressed clears it
				// again on the way out.
				PublishedDealsManager.COUPONS_SEARCH_KEYWORD = "" + query;

				// encode the url part
				String encodingScheme = "UTF-8";
				String encode_url = "";
				try {
					// Encodes for use as a query parameter. For example, "toys & games" becomes
					// "toys+%26+games", so the stored part reads "merchantname=toys+%26+games". If
					// encoding throws, encode_url stays "" and the part is just "merchantname=".
					encode_url = URLEncoder.encode("" + query, encodingScheme);

				} catch (UnsupportedEncodingException e) {
					if (PublishedDealsManager.APP_DEBUG) {
						e.printStackTrace();
					}
				}

				PublishedDealsManager.COUPONS_SEARCH_URL_PART = "merchantname=" + encode_url;

				// Pending image loads and previous results are dropped before the fragment is
				// replaced, so the new fragment starts without the last search's data.
				PublishedDealsManager.cancelLoadingImagesOfAllApplication();
				PublishedDealsManager.clearResultMemory();
				updateLayout();

			} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				// Any action other than search or view is ignored, and the screen keeps its
				// current content.
				doView(intent);
			}
		} catch (OutOfMemoryError e) {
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
	}

	/**
	 * Method : doView
	 * 
	 * @param Intent
	 *            queryIntent
	 * @return none
	 */
	private void doView(Intent queryIntent) {
		try {
			Uri uri = queryIntent.getData();
			String action = queryIntent.getAction();
			// Re-sends the same action and data URI to whatever activity handles them, then
			// finishes this one so it leaves the back stack.
			Intent intent = new Intent(action);
			intent.setData(uri);
			startActivity(intent);
			finish();
		} catch (OutOfMemoryError e) {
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
	}

	/**
	 * Method : onOptionsItemSelected
	 * 
	 * @param MenuItem
	 *            item
	 * @return boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		try {

			// detect if Internet connection is available
			cd = new ConnectionDetector(context);
			isInternetPresent = cd.isConnectingToInternet();
			switch (item.getItemId()) {
			case R.id.action_refresh: {
				// Re-applies the current page from PublishedDealsManager.PAGE and rebuilds the
				// fragment, which reloads the same page.
				PublishedDealsManager.setPage(PublishedDealsManager.PAGE);
				updateLayout();
				result = true;
			}
				return result;

			case R.id.action_social_share_my: {
				HomeActionBarActivity.onShareClick("SearchResultsActivity");
				result = true;
			}
				return result;

			case R.id.action_submit_coupon: {
				// First Check Connection is Present or Not
				// Check Internet Present or Not
				if (isInternetPresent) {
					// The task runs asynchronously. SUB_PAGE, setPage and updateLayout below
					// finish first on the UI thread, and the form dialog only opens later, in the
					// task's onPostExecute.
					new MyAsyncTaskShowSuggestion().execute();
					PublishedDealsManager.SUB_PAGE = "submit_coupon";
					PublishedDealsManager.setPage(PublishedDealsManager.PAGE);
					updateLayout();
					result = true;

				} else { // Internet Connection is not present
					// Without a connection the form is not opened; the alert is shown and the
					// results are rebuilt anyway.
					showAlertDialog(context, "No Internet Connection", "Please check Internet connection.", false);
					PublishedDealsManager.setPage(PublishedDealsManager.PAGE);
					updateLayout();
					result = true;
				}
			}
				return result;

			case android.R.id.home: {
				// Hides the results before navigating up to the declared parent activity;
				// navigateUpTo also finishes this activity.
				fragment_container.setVisibility(View.GONE);
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				NavUtils.navigateUpTo(this, upIntent);
				result = true;
			}
				return result;

			// Unlisted items go to the superclass. So does any listed item whose branch threw,
			// because its return is skipped and the catch falls through to the superclass call.
			default:
				break;
			}

		} catch (OutOfMemoryError e) {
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
		result = super.onOptionsItemSelected(item);
		return result;
	}

	/**
	 * Method : onBackPressed
	 * 
	 * @param none
	 * @return none
	 */
	@Override
	public void onBackPressed() {

		try {

			// detect if Internet connection is available
			cd = new ConnectionDetector(context);
			isInternetPresent = cd.isConnectingToInternet();

			// Back is fully overridden and never calls super, so fragment back-stack entries are
			// not popped one by one. The keyword and image loads are cleared and the activity
			// navigates up instead.
			PublishedDealsManager.COUPONS_SEARCH_KEYWORD = "";
			PublishedDealsManager.cancelLoadingImagesOfAllApplication();
			fragment_container.setVisibility(View.GONE);
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			NavUtils.navigateUpTo(this, upIntent);

		} catch (OutOfMemoryError e) {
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
	}

	/**
	 * Method : updateLayout
	 * 
	 * @param none
	 * @return none
	 */
	private void updateLayout() {

		try {
			// update fragment with pagination
			DealsFragment dealsFragment = new DealsFragment();
			Bundle args = new Bundle();
			// A new fragment is built on every call, including refresh and submit-coupon, rather
			// than updating the existing one.
			args.putString("dealsFragmentRole", "SEARCH");
			dealsFragment.setArguments(args);

			// Create new fragment and transaction
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// replace swaps out whatever fragment is in the container, and addToBackStack records
			// each swap. Because onBackPressed never calls super, back does not unwind these
			// entries.
			transaction.replace(R.id.fragment_container, dealsFragment);
			transaction.addToBackStack(null);

			// Commit the transaction
			transaction.commit();

		} catch (OutOfMemoryError e) {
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
	}

	// Start Submit Coupon Code

	private void callSubmitCouponDialog() {

		try {

			// Each call creates a new Dialog and reassigns every view field below, so the
			// activity's fields and listeners always refer to the most recently opened form.
			myDialog = new Dialog(this);
			myDialog.setContentView(R.layout.submit_coupon);
			myDialog.setCancelable(true);
			// Get current time by getInstance() method
			cal = Calendar.getInstance();
			// Today's date is captured for onCreateDialog, which builds the date picker the first
			// time DATE_DIALOG_ID is shown. Month is zero-based, as Calendar returns it.
			day = cal.get(Calendar.DATE);
			month = cal.get(Calendar.MONTH);
			year = cal.get(Calendar.YEAR);

			submitbtn = (Button) myDialog.findViewById(R.id.submitButton);
			cancelbtn = (Button) myDialog.findViewById(R.id.clearButton);
			printablecoupon = (CheckBox) myDialog.findViewById(R.id.checkbox_printable);
			couponmerchant = (EditText) myDialog.findViewById(R.id.et_merchant);
			coupontitle = (EditText) myDialog.findViewById(R.id.et_title);
			couponcode = (EditText) myDialog.findViewById(R.id.et_couponcode);
			couponexpdate = (EditText) myDialog.findViewById(R.id.et_expdate);
			couponcodeurl = (EditText) myDialog.findViewById(R.id.et_codeurl);
			validation_message_text = (TextView) myDialog.findViewById(R.id.validation_message);
			suggestionListView = (ListView) myDialog.findViewById(R.id.ListViewsuggestion);

			myDialog.setTitle("Submit Coupon");
			myDialog.show();

			couponmerchant.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					// Losing focus hides the suggestion list. Gaining focus leaves it as it was,
					// and typing decides visibility.
					if (!hasFocus) {
						try {
							suggestionListView.setVisibility(View.GONE);

						} catch (OutOfMemoryError e) {
							if (PublishedDealsManager.APP_DEBUG) {
								e.printStackTrace();
								AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
							}
						} catch (Exception app) {
							if (PublishedDealsManager.APP_DEBUG) {
								app.printStackTrace();
								AppLogFileWriter.writeToFile(Log.getStackTraceString(app));
							}
						}
					}
				}
			});

			couponmerchant.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence cs, int start, int before, int count) {

				}

				public void afterTextChanged(Editable editable) {

					try {

						// Lengths 0 and 3 or more run the filter; the list is shown only for 3 or
						// more. For 0, the filter runs with an empty constraint, but the next
						// check hides the list again, as it does for 1 and 2. So typing "am" hides
						// it, "ama" filters and shows it, and clearing the field resets the filter
						// and hides it. With no shared adapter nothing is filtered or shown.
						if (editable.length() > 2 || editable.length() == 0) {
							if (PublishedDealsManager.myadapterStore != null) {
								PublishedDealsManager.myadapterStore.getFilter().filter(editable);
								suggestionListView.setVisibility(View.VISIBLE);
							}
						}

						if (editable.length() <= 2) {
							suggestionListView.setVisibility(View.GONE);

						}

					} catch (OutOfMemoryError e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
						}
					} catch (Exception app) {
						if (PublishedDealsManager.APP_DEBUG) {
							app.printStackTrace();
							AppLogFileWriter.writeToFile(Log.getStackTraceString(app));
						}
					}
				}
			});

			suggestionListView.setClickable(true);

			suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					try {
						// Items come from the shared suggestion adapter. Writing the name into the
						// merchant field re-runs afterTextChanged, which can show the list again,
						// so the list is hidden after setText, not before.
						CategoryStorePageItem categoryStorePageItem = (CategoryStorePageItem) parent.getItemAtPosition(position);

						couponmerchant.setText(categoryStorePageItem.getName());
						suggestionListView.setVisibility(View.GONE);

					} catch (OutOfMemoryError e) {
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

				}
			});

			printablecoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					try {
						// Checked selects the code-URL form. The title and code fields are hidden
						// but keep their text, which is still encoded into the request.
						if (isChecked) {

							// show printable items
							couponcodeurl.setVisibility(View.VISIBLE);
							couponcode.setVisibility(View.GONE);
							coupontitle.setVisibility(View.GONE);
						} else {

							// hide printable items; the code URL is dropped, so the form is
							// checked and sent as a code
							couponcodeurl.setText("");
							couponcodeurl.setVisibility(View.GONE);
							couponcode.setVisibility(View.VISIBLE);
							coupontitle.setVisibility(View.VISIBLE);
						}

					} catch (OutOfMemoryError e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
						}
					} catch (Exception app) {
						if (PublishedDealsManager.APP_DEBUG) {
							app.printStackTrace();
							AppLogFileWriter.writeToFile(Log.getStackTraceString(app));
						}
					}
				}
			});

			submitbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try {

						String encodingScheme = "UTF-8";
						boolean formHasError = false;
						try {

							// Title and code are trimmed and passed through
							// InputValidator.getReplacedString. The result is written back to the
							// fields before any check, so both validation and encoding use the
							// cleaned text.
							coupontitle.setText(InputValidator.getReplacedString(coupontitle.getText().toString().trim()));

							couponcode.setText(InputValidator.getReplacedString(couponcode.getText().toString().trim()));

							// The branch depends on whether the URL field has any text, not on the
							// checkbox; unchecking clears the URL, so the two agree. A URL of only
							// spaces has length above zero but trims to empty, so it fails as a
							// missing field.
							if (couponcodeurl.length() > 0) {
								if (couponcodeurl.getText().toString().trim().equals("") || couponmerchant.getText().toString().trim().equals("")) {
									formHasError = true;
									validation_message_text.setVisibility(View.VISIBLE);
									validation_message_text.setText(R.string.validation_msg);
								} else {

									// Check Form Fields has error
									if (InputValidator.isFormCopuponURLError(couponcodeurl.getText().toString())) {
										// Only a non-blank URL and merchant reach InputValidator.
										// A true result blocks submission with a URL-specific
										// message instead of the generic one.
										formHasError = true;
										validation_message_text.setVisibility(View.VISIBLE);
										validation_message_text.setText("Please Enter Valid Code URL Code.");
									} else {
										validation_message_text.setVisibility(View.GONE);
										validation_message_text.setText("");
									}

								}
							} else {

								// The code form needs title, code and merchant. The expiry date is
								// optional in both branches and is never validated.
								if (coupontitle.getText().toString().trim().equals("") || couponcode.getText().toString().trim().equals("") || couponmerchant.getText().toString().trim().equals("")) {
									formHasError = true;
									validation_message_text.setVisibility(View.VISIBLE);
									validation_message_text.setText(R.string.validation_msg);
								} else {

									// Check Form Fields has error

									if (InputValidator.isFormFeildsHasError("title", coupontitle.getText().toString())) {
										// Title is checked before code, so only the first failing
										// field's message is shown.
										formHasError = true;
										validation_message_text.setVisibility(View.VISIBLE);
										validation_message_text.setText("Please Enter Valid Offer.");
									} else if (InputValidator.isFormFeildsHasError("code", couponcode.getText().toString())) {
										formHasError = true;
										validation_message_text.setVisibility(View.VISIBLE);
										validation_message_text.setText("Please Enter Valid Coupon Code.");
									} else {
										validation_message_text.setVisibility(View.GONE);
										validation_message_text.setText("");
									}

								}
							}

							// With an error, the message stays visible and nothing is sent.
							// Without one, the message was already hidden above.
							if (!formHasError) {

								// generate the url
								String encode_couponmerchant = URLEncoder.encode("" + couponmerchant.getText().toString(), encodingScheme);
								// Every field is encoded, hidden ones included. For example,
								// merchant "A&B", title "10% off", code "SAVE10" and no date or
								// URL give
								// "?code=SAVE10&title=10%25+off&expdate=&name=A%26B&code_url="
								// after the submit URL.
								String encode_coupontitle = URLEncoder.encode("" + coupontitle.getText().toString(), encodingScheme);
								String encode_couponcode = URLEncoder.encode("" + couponcode.getText().toString(), encodingScheme);
								String encode_couponexpdate = URLEncoder.encode("" + couponexpdate.getText().toString(), encodingScheme);
								String encode_couponcodeurl = URLEncoder.encode("" + couponcodeurl.getText().toString(), encodingScheme);

								String encode_url = PublishedDealsManager.SITE_SUBMIT_COUPON_URL + "?code=" + encode_couponcode + "&title=" + encode_coupontitle + "&expdate=" + encode_couponexpdate + "&name=" + encode_couponmerchant + "&code_url=" + encode_couponcodeurl;
								submit_coupon_url = encode_url;
								// Connectivity is checked again here because the form can stay
								// open long after the check made when the menu item was chosen.
								cd = new ConnectionDetector(context);
								isInternetPresent = cd.isConnectingToInternet();
								if (isInternetPresent) {
									new SubmitCoupon().execute();
								} else {
									showAlertDialog(context, "No Internet Connection", "Please check Internet connection.", false);
								}
							}

						} catch (UnsupportedEncodingException e) {
							if (PublishedDealsManager.APP_DEBUG) {
								e.printStackTrace();
							}
						}

					} catch (OutOfMemoryError e) {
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
				}
			});

			couponexpdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus) {
						try {
							// showDialog uses the deprecated managed-dialog mechanism. The first
							// call builds the picker through onCreateDialog, and every call runs
							// onPrepareDialog, which moves the picker to today.
							showDialog(DATE_DIALOG_ID);
						} catch (OutOfMemoryError e) {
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
					}
				}
			});

			// A click also opens the picker, because the focus listener fires only when focus
			// changes, not when the user taps a field that already has focus.
			couponexpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						showDialog(DATE_DIALOG_ID);
					} catch (OutOfMemoryError e) {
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

				}
			});

			cancelbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {

						// Clears the text fields but leaves the checkbox and validation message as
						// they are. A later menu selection builds a fresh dialog anyway.
						couponmerchant.setText("");
						coupontitle.setText("");
						couponcode.setText("");
						couponcodeurl.setText("");
						couponexpdate.setText("");
						myDialog.dismiss();
					} catch (OutOfMemoryError e) {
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
				}
			});

		} catch (OutOfMemoryError e) {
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
	}

	/**
	 * Replaced on each callSubmitCouponDialog call. SubmitCoupon dismisses whichever dialog this
	 * holds when it completes.
	 */
	private Dialog myDialog;
	private ArrayAdapter<String> myadapter;
	private Calendar cal;
	/**
	 * Today's day, zero-based month and year, refreshed in callSubmitCouponDialog and
	 * onPrepareDialog; onDateChanged uses them as the earliest allowed date.
	 */
	private int day;
	private int month;
	private int year;

	/**
	 * Managed-dialog id passed to showDialog by both expiry-field listeners.
	 */
	static final int DATE_DIALOG_ID = 100;

	private EditText couponmerchant = null;
	private EditText coupontitle = null;
	private EditText couponcode = null;
	private EditText couponexpdate = null;
	private EditText couponcodeurl = null;
	private TextView validation_message_text = null;
	Button submitbtn = null;
	Button cancelbtn = null;
	CheckBox printablecoupon = null;

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is not checked: every managed dialog this activity creates is this date picker.
		// year, month and day hold today's date, captured in callSubmitCouponDialog or
		// onPrepareDialog, and serve as the earliest selectable date.
		_date = new DatePickerDialog(this, datePickerListener, year, month, day) {
			// Enable/Disable Month and Year based on Current Date
			@Override
			public void onDateChanged(DatePicker view, int cyear, int cmonthOfYear, int cdayOfMonth) {

				try {
					// Blocking descendant focus stops the picker's inner text fields from taking
					// keyboard input, so dates can only be changed through the spinners.
					view.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
					// The three checks reset any earlier date to today, comparing year first, then
					// month within the same year, then day within the same month. With today at
					// month index 5, day 10, picking month 4 of the same year or day 9 of month 5
					// snaps back to month 5, day 10, while day 9 of month 6 is kept.
					if (cyear < year)
						view.updateDate(year, month, day);

					if (cmonthOfYear < month && cyear == year)
						view.updateDate(year, month, day);

					if (cdayOfMonth < day && cyear == year && cmonthOfYear == month)
						view.updateDate(year, month, day);
				} catch (OutOfMemoryError e) {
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
			}
		};
		return _date;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		try {
			// Runs before each showing, so the lower bound and the picker both move to the current
			// day even if the dialog was built on an earlier day. The cast holds because
			// onCreateDialog only ever returns a DatePickerDialog.
			super.onPrepareDialog(id, dialog);
			cal = Calendar.getInstance();
			day = cal.get(Calendar.DATE);
			month = cal.get(Calendar.MONTH);
			year = cal.get(Calendar.YEAR);
			((DatePickerDialog) dialog).updateDate(year, month, day);
		} catch (OutOfMemoryError e) {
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
	}

	DatePickerDialog _date = null;

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int sel_year, int sel_month, int sel_day) {

			try {
				// sel_month is zero-based
				String add_zero_to_month = "";
				// sel_month is shifted to one-based and both parts are padded to two digits. Month
				// index 0 with day 5 gives "-01-05" after the year, so the field reads as
				// year-month-day.
				if (sel_month + 1 < 10) {
					add_zero_to_month = "0" + (sel_month + 1);
				} else {
					add_zero_to_month = "" + (sel_month + 1);
				}

				String add_zero_to_day = "";
				if (sel_day < 10) {
					add_zero_to_day = "0" + sel_day;
				} else {
					add_zero_to_day = "" + sel_day;
				}

				couponexpdate.setText(new StringBuilder().append(sel_year).append("-").append(add_zero_to_month).append("-").append(add_zero_to_day).toString());

			} catch (OutOfMemoryError e) {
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
		}
	};

	/**
	 * Fetches submit_coupon_url and shows the response body as a long toast, then clears the URL
	 * and the form fields and dismisses the dialog. If the fetch fails, the response stays "": a
	 * toast says so and the form stays open with its fields.
	 */
	private class SubmitCoupon extends AsyncTask<String, Void, String> {
		/**
		 * Remains "" if the fetch throws or returns an empty body, and onPostExecute treats both
		 * cases as a failed submission.
		 */
		String submit_cop_responce = "";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Reads the activity's submit_coupon_url on the worker thread when the task runs,
				// not the value it had when the task was created.
				this.submit_cop_responce = LoadAppConfig.getStringContent(submit_coupon_url);
			} catch (OutOfMemoryError e) {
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
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				if (submit_cop_responce.equals("")) {
					Toast.makeText(getBaseContext(), "Coupon not submitted. Please check Internet connection and try again.", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(getBaseContext(), "" + submit_cop_responce, Toast.LENGTH_LONG).show();
				// The URL is reset only after a response. On failure it keeps the last request,
				// and the next submit click rebuilds it anyway.
				submit_coupon_url = "";
				myDialog.dismiss();
				couponmerchant.setText("");
				coupontitle.setText("");
				couponcode.setText("");
				couponcodeurl.setText("");
				couponexpdate.setText("");
			} catch (OutOfMemoryError e) {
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

		}
	}

	ListView suggestionListView = null;

	/**
	 * Makes sure the merchant suggestions are loaded while a blocking progress dialog is shown,
	 * then opens the submit form and attaches the shared suggestion adapter to its list.
	 */
	private class MyAsyncTaskShowSuggestion extends AsyncTask<Void, Void, Void> {

		/**
		 * Built with the activity context when the task is constructed, which happens on the UI
		 * thread in onOptionsItemSelected.
		 */
		private final ProgressDialog dialogSubmitCoupon = new ProgressDialog(context);

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The load runs only when the list is null or empty, so a loaded list is reused
				// across openings, and a load that left it empty is tried again on the next
				// opening.
				if (CategoryStorePageFunctionsModel.SuggestionMerchantItems != null) {
					if (CategoryStorePageFunctionsModel.SuggestionMerchantItems.size() == 0) {
						CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
					}
				} else {
					CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
				}
			} catch (OutOfMemoryError e) {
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

			return null;
		}

		@Override
		protected void onPreExecute() {

			try {
				dialogSubmitCoupon.setMessage("Loading submit coupon form...");
				// Not cancelable, so it stays up until onPostExecute dismisses it after the
				// background load.
				dialogSubmitCoupon.setCancelable(false);
				dialogSubmitCoupon.show();
			} catch (OutOfMemoryError e) {
				if (PublishedDealsManager.APP_DEBUG) {
					e.printStackTrace();
					AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
				}
			} catch (Exception app) {
				if (PublishedDealsManager.APP_DEBUG) {
					app.printStackTrace();
					AppLogFileWriter.writeToFile(Log.getStackTraceString(app));
				}
			}
		}

		@Override
		protected void onPostExecute(final Void unused) {
			try {
				// The isShowing check avoids dismissing a dialog that was never shown, for example
				// if show failed in onPreExecute.
				if (dialogSubmitCoupon.isShowing()) {
					dialogSubmitCoupon.dismiss();
				}

				// callSubmitCouponDialog must run before setAdapter, because it is what assigns
				// suggestionListView. Reversing the two would set the adapter on a null or stale
				// list view.
				callSubmitCouponDialog();

				// The adapter is created once the merchant names loaded, and kept in
				// PublishedDealsManager.myadapterStore.
				// Later runs reuse it with whatever list it was built on, and only
				// notifyDataSetChanged is called.
				if (PublishedDealsManager.myadapterStore == null && CategoryStorePageFunctionsModel.SuggestionMerchantItems != null) {
					// The adapter is built on the application's base context with the suggestion
					// row layout, and wraps the model's list directly.
					PublishedDealsManager.myadapterStore = new StoreSuggestionAdapter(getBaseContext(), R.layout.suggetion_list_layout, CategoryStorePageFunctionsModel.SuggestionMerchantItems);
				}

				// If no adapter could be built, setAdapter receives null, and the merchant field's
				// filter step is skipped by its own null check.
				suggestionListView.setAdapter(PublishedDealsManager.myadapterStore);
				PublishedDealsManager.myadapterStore.notifyDataSetChanged();

			} catch (OutOfMemoryError e) {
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
		}
	}

	// End Submit Coupon Code

	public void showAlertDialog(Context context, String title, String message, Boolean status) {

		try {
			// Callers pass the activity as context. status only chooses the success or fail icon;
			// the title and message are shown as given.
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

			// Setting Dialog Title
			alertDialog.setTitle(title);

			// Setting Dialog Message
			alertDialog.setMessage(message);

			// Setting alert dialog icon
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				// The single OK button only dismisses the alert; it does not retry or navigate
				// anywhere.
				public void onClick(DialogInterface dialog, int which) {

					try {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
					} catch (OutOfMemoryError e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
						}
					} catch (Exception app) {
						if (PublishedDealsManager.APP_DEBUG) {
							app.printStackTrace();
						}
					}
				}
			});

			// Showing Alert Message
			alertDialog.show();

		} catch (OutOfMemoryError e) {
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
	}
}
