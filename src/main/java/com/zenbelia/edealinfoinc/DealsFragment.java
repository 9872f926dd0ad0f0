/*
 * Shows coupons for one page role in a pull-to-refresh grid and reloads them through MyAsyncTask.
 * Each trigger (resuming the active tab, the sort spinner, the coupon tab buttons, pulling down or
 * up) checks connectivity, sets flags on PublishedDealsManager and starts a new task. onPreExecute
 * reads those flags to pick the dialog and header reset; doInBackground refreshes the site date
 * and builds adapterUse from a role- and sort-specific URL; onPostExecute rebinds it, sets header
 * rows and pull mode, clears the flags and posts image loading. State is shared through
 * PublishedDealsManager's static fields and the static adapterUse.
 */
package com.zenbelia.edealinfoinc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.navdrawer.PageSlidingTabStripFragment;
import com.zenbelia.edealinfoinc.navdrawer.UpdateableFragment;
import com.zenbelia.edealinfoinc.parser.SingleDeal;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.ConnectionDetector;
import com.zenbelia.edealinfoinc.setup.LoadAppConfig;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class DealsFragment extends Fragment implements UpdateableFragment {
	/**
	 * Page role taken from the "dealsFragmentRole" argument; the code handles NEW_COUPONS,
	 * POPULAR_COUPONS, PRINTABLE_COUPONS, EXPIRING_TODAY_COUPONS, EXCLUSIVE_COUPONS, ALL_MERCHANT
	 * and SEARCH. Loading and image work run only while it equals PublishedDealsManager.PAGE,
	 * which is how one instance out of several becomes the active one. The empty default keeps
	 * equals() calls from failing on null before the arguments are read.
	 */
	public String dealsFragmentRole = "";
	/**
	 * Rebuilt and re-queried before each network action, so isInternetPresent only reflects the
	 * most recent check, not a live state.
	 */
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Set from getActivity() in onCreateView; MyAsyncTask builds its ProgressDialog from it when
	 * the task object is constructed, so no task can be created before onCreateView has run.
	 */
	Context context = null;
	GridView listViewDeals = null;
	TextView display_messages_with_todaysdate = null;
	TextView display_todays_date = null;
	TextView matchNotFoundTextView = null;
	LinearLayout linearlayout_listview_dealsby = null;
	LinearLayout where_are_you_bar = null;
	TableRow display_messages_wth_todaysdate_row = null;
	TableRow display_individual_row = null;
	TableRow display_todays_date_row = null;
	TableRow matchNotFoundTableRow = null;
	Spinner spinner_view = null;
	LinearLayout coupons_tabs_view = null;
	ImageView display_individual_merchant_logo = null;
	TextView display_individual_merchantnamefornagif = null;
	Button button_all_coupons = null;
	Button button_codes_coupons = null;
	Button button_offers_coupons = null;
	/**
	 * Spinner adapter over sortby_options, which holds the first two entries of the sort_by_items
	 * array; selectSpinnerItem treats position 0 as sort by recent and 1 as sort by merchant.
	 */
	ArrayAdapter<String> dataAdapter;
	private String[] sortByItems;
	List<String> sortby_options;
	/**
	 * Static, so it holds the layout most recently inflated by any instance; onCreateView
	 * overwrites it and returns it.
	 */
	private static View mView;
	/**
	 * Set by the three coupon tab buttons just before a load, read by onPreExecute to keep the tab
	 * row visible during the header reset, and cleared in onPostExecute. Being static, it is
	 * shared by all instances.
	 */
	static Boolean isIndividualBtnClicked = false;
	/**
	 * Grid adapter shared by every instance: each MyAsyncTask whose role matches a branch replaces
	 * it, onCreateView rebinds it to a recreated grid, and the image loaders pass it to
	 * SingleDeal.loadImage. Whichever task assigned it last decides what any rebinding instance
	 * shows.
	 */
	public static AdapterUse adapterUse = null;
	/**
	 * Pull-to-refresh wrapper around listViewDeals; its mode is BOTH while more coupons remain,
	 * PULL_FROM_START once all are loaded, and DISABLED after an empty merchant or search result.
	 */
	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * Inflates the layout, caches the views, fills the sort spinner, restores the tab button
	 * styles from the shared flags and installs every listener; no task is started directly here,
	 * the first load waits for onResume. Any exception or OutOfMemoryError is caught and logged
	 * only when APP_DEBUG is set, and whatever mView then holds is returned.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			context = getActivity();
			// getArguments() must be non-null; otherwise the resulting NullPointerException is
			// caught by the outer handler and none of the views or listeners below are set up. A
			// missing key keeps the empty role.
			String dealsFragmentRoleFromArg = getArguments().getString(
					"dealsFragmentRole");
			if (dealsFragmentRoleFromArg != null)
				dealsFragmentRole = dealsFragmentRoleFromArg;
			// Runs before the pull-up labels below, which embed COUPONS_PER_LOAD in their text.
			PublishedDealsManager.setCouponsPerLoad();
			mView = inflater.inflate(R.layout.fragment_deals, container, false);
			linearlayout_listview_dealsby = (LinearLayout) mView
					.findViewById(R.id.linearlayout_listview_dealsby);
			// The grid container starts hidden; onResume or onPostExecute makes it visible once
			// this instance is the active page.
			linearlayout_listview_dealsby.setVisibility(View.GONE);

			display_messages_wth_todaysdate_row = (TableRow) mView
					.findViewById(R.id.display_messages_wth_todaysdate_row);
			display_individual_row = (TableRow) mView
					.findViewById(R.id.display_individual_row);
			matchNotFoundTableRow = (TableRow) mView
					.findViewById(R.id.matchNotFoundTableRow);
			// The no-match row is shown only by onPostExecute, when a merchant or search load
			// returns no coupons.
			matchNotFoundTableRow.setVisibility(View.GONE);
			matchNotFoundTextView = (TextView) mView
					.findViewById(R.id.matchNotFoundTextView);
			matchNotFoundTextView.setText("");
			where_are_you_bar = (LinearLayout) mView
					.findViewById(R.id.where_are_you_bar);
			display_messages_with_todaysdate = (TextView) mView
					.findViewById(R.id.display_messages_with_todaysdate);
			display_todays_date_row = (TableRow) mView
					.findViewById(R.id.display_todays_date_row);
			// The date row stays hidden until a load decides it: NEW_COUPONS shows the site date,
			// merchant and search show the value of setNoCopForSearchInWhereAreYou(), and other
			// roles keep it hidden.
			display_todays_date_row.setVisibility(View.GONE);
			display_todays_date = (TextView) mView
					.findViewById(R.id.display_todays_date);
			display_todays_date.setText("");
			coupons_tabs_view = (LinearLayout) mView
					.findViewById(R.id.coupons_tabs_view);
			button_all_coupons = (Button) mView.findViewById(R.id.button_all);
			button_codes_coupons = (Button) mView
					.findViewById(R.id.button_codes);
			button_offers_coupons = (Button) mView
					.findViewById(R.id.button_offers);
			display_individual_merchant_logo = (ImageView) mView
					.findViewById(R.id.individual_merchant_logo);
			display_individual_merchantnamefornagif = (TextView) mView
					.findViewById(R.id.individual_merchantnamefornagif);
			where_are_you_bar.setVisibility(View.VISIBLE);

			spinner_view = (Spinner) mView.findViewById(R.id.spinner);
			// Fills the spinner before its listener is attached; once laid out, the Spinner
			// reports its initial selection to the listener, and the comparison there keeps that
			// report from starting a load when it matches the stored sort.
			setupSortBySpinner();
			spinner_view
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								// Maps the visible label to the stored sort key. Example: stored
								// SORTBY_RECENT and the user picks "By Merchant": the text becomes
								// SORTBY_MERCHANT, differs from the stored key, and
								// selectSpinnerItem(1) reloads. Any other label is compared
								// unchanged.
								String selected_text = spinner_view
										.getSelectedItem().toString();
								if (selected_text.equals("By Recent"))
									selected_text = "SORTBY_RECENT";
								if (selected_text.equals("By Merchant"))
									selected_text = "SORTBY_MERCHANT";
								// The same comparison keeps onPostExecute's setSelection, which
								// mirrors the stored sort, from looping back into another load.
								if (!selected_text.equals(PublishedDealsManager
										.getSoryBy()))
									selectSpinnerItem(position);
							} catch (OutOfMemoryError e) {
								if (PublishedDealsManager.APP_DEBUG) {
									e.printStackTrace();
									AppLogFileWriter.writeToFile(Log
											.getStackTraceString(e));
								}
							} catch (Exception e) {
								if (PublishedDealsManager.APP_DEBUG) {
									e.printStackTrace();
									AppLogFileWriter.writeToFile(Log
											.getStackTraceString(e));
								}
							}
						}

						public void onNothingSelected(
								AdapterView<?> arg0) {
						}
					});

			// Merchant and search roles show the individual merchant row; tab roles show the
			// message row and hide the coupon tabs, logo and name, all of which onPostExecute sets
			// again after each load.
			if (dealsFragmentRole.equals("ALL_MERCHANT")
					|| dealsFragmentRole.equals("SEARCH")) {
				display_messages_wth_todaysdate_row.setVisibility(View.GONE);
				display_individual_row.setVisibility(View.VISIBLE);
			} else {
				display_messages_wth_todaysdate_row.setVisibility(View.VISIBLE);
				display_individual_row.setVisibility(View.GONE);
				coupons_tabs_view.setVisibility(View.GONE);
				display_individual_merchant_logo.setVisibility(View.GONE);
				display_individual_merchantnamefornagif
						.setVisibility(View.GONE);
			}

			// Restores the tab highlight from the shared flags. With an empty search map "All" is
			// drawn pressed; otherwise the three YES checks run in order, so if more than one flag
			// is YES the later one wins (offer over all over code), and with none YES the buttons
			// keep the styles from the layout.
			if (PublishedDealsManager.publishedSearchCouponsMap.size() == 0) {
				button_all_coupons.setBackgroundResource(R.drawable.coupon_tab_pressed);
				button_codes_coupons
						.setBackgroundResource(R.drawable.coupon_tabs_style);
				button_offers_coupons
						.setBackgroundResource(R.drawable.coupon_tabs_style);
				button_all_coupons.setTextColor(getResources().getColor(
						R.color.coupon_tab_text_selected));
				button_codes_coupons.setTextColor(getResources().getColor(
						R.color.coupon_tab_text_not_selected));
				button_offers_coupons.setTextColor(getResources().getColor(
						R.color.coupon_tab_text_not_selected));
			} else {
				if (PublishedDealsManager.COUPONS_CODE_TAB_SELECTED
						.equals("YES")) {
					button_all_coupons
							.setBackgroundResource(R.drawable.coupon_tabs_style);
					button_codes_coupons
							.setBackgroundResource(R.drawable.coupon_tab_pressed);
					button_offers_coupons
							.setBackgroundResource(R.drawable.coupon_tabs_style);
					button_all_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_not_selected));
					button_codes_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_selected));
					button_offers_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_not_selected));
				}
				if (PublishedDealsManager.COUPONS_ALL_TAB_SELECTED
						.equals("YES")) {
					button_all_coupons
							.setBackgroundResource(R.drawable.coupon_tab_pressed);
					button_codes_coupons
							.setBackgroundResource(R.drawable.coupon_tabs_style);
					button_offers_coupons
							.setBackgroundResource(R.drawable.coupon_tabs_style);
					button_all_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_selected));
					button_codes_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_not_selected));
					button_offers_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_not_selected));
				}
				if (PublishedDealsManager.COUPONS_OFFER_TAB_SELECTED
						.equals("YES")) {
					button_all_coupons
							.setBackgroundResource(R.drawable.coupon_tabs_style);
					button_codes_coupons
							.setBackgroundResource(R.drawable.coupon_tabs_style);
					button_offers_coupons
							.setBackgroundResource(R.drawable.coupon_tab_pressed);
					button_all_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_not_selected));
					button_codes_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_not_selected));
					button_offers_coupons.setTextColor(getResources().getColor(
							R.color.coupon_tab_text_selected));
				}
			}
			// Coupon tab "All": only with a connection, it highlights itself, records the choice
			// in the shared tab flags and starts a full load. Clearing PULL_REFRESH_FROM_START and
			// NEXT_BUTTON makes onPreExecute show the dialog and reset the header, and
			// isIndividualBtnClicked keeps the tab row visible through that reset. MyAsyncTask
			// does not read the tab flags itself.
			button_all_coupons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						cd = new ConnectionDetector(context);
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							try {
								button_all_coupons
										.setBackgroundResource(R.drawable.coupon_tab_pressed);
								button_codes_coupons
										.setBackgroundResource(R.drawable.coupon_tabs_style);
								button_offers_coupons
										.setBackgroundResource(R.drawable.coupon_tabs_style);
								PublishedDealsManager.COUPONS_ALL_TAB_SELECTED = "YES";
								PublishedDealsManager.COUPONS_CODE_TAB_SELECTED = "NO";
								PublishedDealsManager.COUPONS_OFFER_TAB_SELECTED = "NO";
								button_all_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_selected));
								button_codes_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_not_selected));
								button_offers_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_not_selected));
								PublishedDealsManager.PULL_REFRESH_FROM_START = false;
								PublishedDealsManager.NEXT_BUTTON = false;
								isIndividualBtnClicked = true;
								// Pending image downloads are cancelled before the grid's data is
								// replaced, and onRefreshComplete ends any pull animation still
								// running. mPullRefreshGridView is assigned later in onCreateView,
								// but it is set before any click can arrive.
								PublishedDealsManager.cancelLoadingImagesOfAllApplication();
								mPullRefreshGridView.onRefreshComplete();
								new MyAsyncTask().execute();
							} catch (OutOfMemoryError e) {
								if (PublishedDealsManager.APP_DEBUG) {
									e.printStackTrace();
									AppLogFileWriter.writeToFile(Log
											.getStackTraceString(e));
								}
							} catch (Exception e) {
								if (PublishedDealsManager.APP_DEBUG) {
									e.printStackTrace();
									AppLogFileWriter.writeToFile(Log
											.getStackTraceString(e));
								}
							}
						} else
							showAlertDialog(
									context,
									"No Internet Connection",
									"Please check Internet connection.",
									false);
					} catch (OutOfMemoryError e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					} catch (Exception e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					}
				}
			});
			// Coupon tab "Codes": same sequence as "All", with COUPONS_CODE_TAB_SELECTED as the
			// only YES flag.
			button_codes_coupons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						cd = new ConnectionDetector(context);
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							try {
								button_all_coupons
										.setBackgroundResource(R.drawable.coupon_tabs_style);
								button_codes_coupons
										.setBackgroundResource(R.drawable.coupon_tab_pressed);
								button_offers_coupons
										.setBackgroundResource(R.drawable.coupon_tabs_style);
								button_all_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_not_selected));
								button_codes_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_selected));
								button_offers_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_not_selected));
								PublishedDealsManager.COUPONS_CODE_TAB_SELECTED = "YES";
								PublishedDealsManager.COUPONS_ALL_TAB_SELECTED = "NO";
								PublishedDealsManager.COUPONS_OFFER_TAB_SELECTED = "NO";
								PublishedDealsManager.PULL_REFRESH_FROM_START = false;
								PublishedDealsManager.NEXT_BUTTON = false;
								isIndividualBtnClicked = true;
								PublishedDealsManager.cancelLoadingImagesOfAllApplication();
								mPullRefreshGridView.onRefreshComplete();
								new MyAsyncTask().execute();
							} catch (OutOfMemoryError e) {
								if (PublishedDealsManager.APP_DEBUG) {
									e.printStackTrace();
									AppLogFileWriter.writeToFile(Log
											.getStackTraceString(e));
								}
							} catch (Exception e) {
								if (PublishedDealsManager.APP_DEBUG) {
									e.printStackTrace();
									AppLogFileWriter.writeToFile(Log
											.getStackTraceString(e));
								}
							}
						} else
							showAlertDialog(
									context,
									"No Internet Connection",
									"Please check Internet connection.",
									false);
					} catch (OutOfMemoryError e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					} catch (Exception e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					}
				}
			});
			// Coupon tab "Offers": same sequence, with COUPONS_OFFER_TAB_SELECTED as the only YES
			// flag. onPostExecute hides this button when COUPONS_PUBLISED_SIZE_OF_OFFER is zero,
			// and hides "Codes" the same way.
			button_offers_coupons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						cd = new ConnectionDetector(context);
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							try {
								button_all_coupons
										.setBackgroundResource(R.drawable.coupon_tabs_style);
								button_codes_coupons
										.setBackgroundResource(R.drawable.coupon_tabs_style);
								button_offers_coupons
										.setBackgroundResource(R.drawable.coupon_tab_pressed);
								button_all_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_not_selected));
								button_codes_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_not_selected));
								button_offers_coupons
										.setTextColor(getResources()
												.getColor(
														R.color.coupon_tab_text_selected));
								PublishedDealsManager.COUPONS_OFFER_TAB_SELECTED = "YES";
								PublishedDealsManager.COUPONS_CODE_TAB_SELECTED = "NO";
								PublishedDealsManager.COUPONS_ALL_TAB_SELECTED = "NO";
								PublishedDealsManager.PULL_REFRESH_FROM_START = false;
								PublishedDealsManager.NEXT_BUTTON = false;
								isIndividualBtnClicked = true;
								PublishedDealsManager.cancelLoadingImagesOfAllApplication();
								mPullRefreshGridView.onRefreshComplete();
								new MyAsyncTask().execute();
							} catch (OutOfMemoryError e) {
								if (PublishedDealsManager.APP_DEBUG) {
									e.printStackTrace();
									AppLogFileWriter.writeToFile(Log
											.getStackTraceString(e));
								}
							} catch (Exception e) {
								if (PublishedDealsManager.APP_DEBUG) {
									e.printStackTrace();
									AppLogFileWriter.writeToFile(Log
											.getStackTraceString(e));
								}
							}
						} else
							showAlertDialog(
									context,
									"No Internet Connection",
									"Please check Internet connection.",
									false);
					} catch (OutOfMemoryError e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					} catch (Exception e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					}
				}
			});

			/* Now Use Pull To Refresh library */
			mPullRefreshGridView = (PullToRefreshGridView) mView
					.findViewById(R.id.my_listview_dealsby);
			listViewDeals = mPullRefreshGridView.getRefreshableView();
			// In the pull-to-refresh library PULL_DOWN_TO_REFRESH and PULL_UP_TO_REFRESH are older
			// names for PULL_FROM_START and PULL_FROM_END, so these calls set the pull and
			// refreshing labels for the top and bottom ends.
			mPullRefreshGridView.setRefreshingLabel(
					"Updating Coupons...",
					com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
			mPullRefreshGridView
					.setPullLabel(
							"Updating Coupons...",
							com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			// The count is read once here; example: with COUPONS_PER_LOAD at 20 the bottom label
			// reads "Loading Next 20 Coupons..." until the view is recreated.
			mPullRefreshGridView
					.setPullLabel(
							"Loading Next "
									+ PublishedDealsManager.COUPONS_PER_LOAD
									+ " Coupons...",
							com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			mPullRefreshGridView
					.setRefreshingLabel(
							"Loading Next "
									+ PublishedDealsManager.COUPONS_PER_LOAD
									+ " Coupons...",
							com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			// Starts with both ends enabled; onPostExecute narrows the mode after each load.
			mPullRefreshGridView
					.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
			mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				/*
				 * Below method will run, only when user will pull down to
				 * refresh
				 */
				@Override
				public void onPullDownToRefresh(
						com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
					// Pull down reloads from the first coupon: PULL_REFRESH_FROM_START makes
					// onPreExecute skip the dialog and header reset, and makes onPostExecute
					// select position 0. NEXT_BUTTON is left as it is.
					try {
						cd = new ConnectionDetector(context);
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							linearlayout_listview_dealsby.setVisibility(View.VISIBLE);
							PublishedDealsManager.PULL_REFRESH_FROM_START = true;
							PublishedDealsManager
									.cancelLoadingImagesOfAllApplication();
							new MyAsyncTask().execute();
						} else {
							// Without a connection the refresh indicator has to be ended here,
							// since no task will call onRefreshComplete.
							mPullRefreshGridView.onRefreshComplete();
							showAlertDialog(
									context,
									"No Internet Connection",
									"Please check Internet connection.",
									false);
						}
					} catch (OutOfMemoryError e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					} catch (Exception e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					}
				}

				/*
				 * Below method will run, only when user will pull up to
				 * refresh
				 */
				@Override
				public void onPullUpToRefresh(
						com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
					try {
						// Nothing to fetch when every published coupon is already loaded or none
						// is loaded yet, so the pull ends at once. Example: 45 published and 45
						// loaded stops here; 45 published and 20 loaded goes on to fetch.
						if (PublishedDealsManager
								.getTotalPublishedCouponsByPage() == PublishedDealsManager
								.getTotalLoadedCouponsByPage()
								|| PublishedDealsManager
										.getTotalLoadedCouponsByPage() == 0) {
							mPullRefreshGridView.onRefreshComplete();
						} else {
							cd = new ConnectionDetector(context);
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								// Records the loaded count before the fetch. Example: 20 loaded
								// becomes previous position 20; if more than COUPONS_PER_LOAD are
								// loaded afterwards, onPostExecute selects item 19, and
								// loadDefaultImages starts at index 19, so the last item of the
								// earlier batch stays in view and the new batch gets its images.
								PublishedDealsManager
										.setPreviousPositionCouponsByPage(PublishedDealsManager
												.getTotalLoadedCouponsByPage());
								linearlayout_listview_dealsby.setVisibility(View.VISIBLE);
								// Suppresses the progress dialog and header reset, and skips the
								// refresh-time check. onPostExecute resets it, even when the next
								// batch could not be read.
								PublishedDealsManager.NEXT_BUTTON = true;
								PublishedDealsManager
										.cancelLoadingImagesOfAllApplication();
								new MyAsyncTask().execute();
							} else {
								mPullRefreshGridView.onRefreshComplete();
								showAlertDialog(
										context,
										"No Internet Connection",
										"Please check Internet connection.",
										false);
							}
						}
					} catch (OutOfMemoryError e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					} catch (Exception e) {
						if (PublishedDealsManager.APP_DEBUG) {
							e.printStackTrace();
							AppLogFileWriter.writeToFile(Log
									.getStackTraceString(e));
						}
					}
				}
			});
			// Placeholder the grid shows while its adapter has no items, such as before the first
			// load or with a null adapter.
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.BOTTOM);
			tv.setText("Pull Down/Up to load Coupons...");
			mPullRefreshGridView.setEmptyView(tv);
			listViewDeals
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Images are requested only once scrolling stops; fling and touch
							// scroll do nothing, so items that are flung past are not fetched.
							switch (scrollState) {
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
								try {// Load images of the items that are
										// now visible
									manipulateWithVisibleViews();
								} catch (OutOfMemoryError e) {
									if (PublishedDealsManager.APP_DEBUG) {
										e.printStackTrace();
										AppLogFileWriter.writeToFile(Log
												.getStackTraceString(e));
									}
								} catch (Exception e) {
									if (PublishedDealsManager.APP_DEBUG) {
										e.printStackTrace();
										AppLogFileWriter.writeToFile(Log
												.getStackTraceString(e));
									}
								}
								break;
							case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
								break;
							case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
								break;
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
			// Rebinds the static adapter when the view is recreated, so a returning page shows
			// coupons without a new load; since the adapter is shared, it is the one the latest
			// task built.
			if (adapterUse != null) {
				listViewDeals.setAdapter(adapterUse);
				adapterUse.notifyDataSetChanged();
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
		return mView;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * Re-applies the shared column count, works out the current page from the pager when not on a
	 * merchant or search page, and starts the first load if this instance's role is that page.
	 * Other instances hide their grid.
	 */
	public void onResume() {
		super.onResume();
		try {
			listViewDeals
					.setNumColumns(PublishedDealsManager.GRID_VIEW_NUM_COLUMNS);
			if (!(PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE
					.equals("SEARCH"))) {
				// Pager index to page: 0 NEW_COUPONS, 1 POPULAR_COUPONS, 2 PRINTABLE_COUPONS, 3
				// EXPIRING_TODAY_COUPONS, 4 EXCLUSIVE_COUPONS, each also saved as the last seen
				// coupon page with HOME as the app page. Any other index leaves PAGE unchanged.
				if (PageSlidingTabStripFragment.viewPager.getCurrentItem() == 0) {
					PublishedDealsManager.setPage("NEW_COUPONS");
					PublishedDealsManager
							.setCouponsLastSeenPage(PublishedDealsManager.PAGE);
					PublishedDealsManager.setAppLastSeenPage("HOME");
				} else if (PageSlidingTabStripFragment.viewPager
						.getCurrentItem() == 1) {
					PublishedDealsManager.setPage("POPULAR_COUPONS");
					PublishedDealsManager
							.setCouponsLastSeenPage(PublishedDealsManager.PAGE);
					PublishedDealsManager.setAppLastSeenPage("HOME");
				} else if (PageSlidingTabStripFragment.viewPager
						.getCurrentItem() == 2) {
					PublishedDealsManager.setPage("PRINTABLE_COUPONS");
					PublishedDealsManager
							.setCouponsLastSeenPage(PublishedDealsManager.PAGE);
					PublishedDealsManager.setAppLastSeenPage("HOME");
				} else if (PageSlidingTabStripFragment.viewPager
						.getCurrentItem() == 3) {
					PublishedDealsManager.setPage("EXPIRING_TODAY_COUPONS");
					PublishedDealsManager
							.setCouponsLastSeenPage(PublishedDealsManager.PAGE);
					PublishedDealsManager.setAppLastSeenPage("HOME");
				} else if (PageSlidingTabStripFragment.viewPager
						.getCurrentItem() == 4) {
					PublishedDealsManager.setPage("EXCLUSIVE_COUPONS");
					PublishedDealsManager
							.setCouponsLastSeenPage(PublishedDealsManager.PAGE);
					PublishedDealsManager.setAppLastSeenPage("HOME");
				}
			}
			// Only the fragment whose role is the current page loads; other resumed fragments,
			// such as neighbouring pages kept by the pager, take the else branch and hide their
			// grid.
			if (dealsFragmentRole.equals(PublishedDealsManager.PAGE)) {
				// In this class the flag is set just before execute and cleared in onPostExecute,
				// so while a load for the page is under way a further resume only shows the grid
				// instead of starting a second task.
				if (PublishedDealsManager.COUPONS_FRAGMENT_ROLE_FROM_ARG_ASSIGNED)
					linearlayout_listview_dealsby.setVisibility(View.VISIBLE);
				else {
					// Pending image downloads are cancelled before a load replaces the adapter.
					PublishedDealsManager.cancelLoadingImagesOfAllApplication();
					cd = new ConnectionDetector(context);
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						linearlayout_listview_dealsby.setVisibility(View.VISIBLE);
						PublishedDealsManager.COUPONS_FRAGMENT_ROLE_FROM_ARG_ASSIGNED = true;
						new MyAsyncTask().execute();
					} else {
						linearlayout_listview_dealsby.setVisibility(View.GONE);
						showAlertDialog(context, "No Internet Connection",
								"Please check Internet connection.", false);
					}
				}
			} else
				linearlayout_listview_dealsby.setVisibility(View.GONE);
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

	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Shows a one-button dialog; status picks the success or fail icon, and every call in this
	 * class passes false. The suppression covers the deprecated setButton(CharSequence, listener)
	 * overload; the OK handler dismisses the dialog itself.
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		try {
			final AlertDialog alertDialog = new AlertDialog.Builder(context)
					.create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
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

	/**
	 * Called when scrolling stops. For the active page it walks every loaded coupon, maps the load
	 * index to a sequence number and then to its SingleDeal, and calls loadImage with the shared
	 * adapter for visible coupons that have no bitmap yet. Example: first visible 4, last visible
	 * 11, 40 loaded: indexes 4 to 11 are checked, the other 32 are looked up but skipped.
	 */
	private void manipulateWithVisibleViews() {
		try {
			if (dealsFragmentRole.equals(PublishedDealsManager.PAGE)) {
				int firstVisibleItemPosition = listViewDeals
						.getFirstVisiblePosition();
				int lastVisibleItemPosition = listViewDeals
						.getLastVisiblePosition();
				for (int i = 0; i < PublishedDealsManager
						.getTotalLoadedCouponsByPage(); i++) {
					SingleDeal deal = PublishedDealsManager
							.getPublishedSingleCoupon(PublishedDealsManager
									.getLoadedCouponSeqNoByPage(i));
					// Only items within the visible range are loaded
					if ((i < 0 || i >= firstVisibleItemPosition)
							&& (i <= lastVisibleItemPosition || i >= PublishedDealsManager
									.getTotalLoadedCouponsByPage()))
					{
						// Since i runs from 0 to total minus one, the i < 0 and i >= total tests
						// never hold, so the condition reduces to first visible <= i <= last
						// visible. A deal whose bitmap is already set is left alone.
						if (deal.getImageBitmap() == null)
							deal.loadImage(adapterUse);
					}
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

	/**
	 * Runs from a handler posted by onPostExecute. With a connection and this role active, it
	 * loads missing bitmaps from one before the previous position up to the last loaded coupon, so
	 * after a pull-up only the new batch plus the last old item is fetched.
	 */
	public void loadDefaultImages() {
		try {
			if (dealsFragmentRole.equals(PublishedDealsManager.PAGE)) {
				cd = new ConnectionDetector(context);
				isInternetPresent = cd.isConnectingToInternet();
				int firstVisibleItemPosition = listViewDeals
						.getFirstVisiblePosition();
				int lastVisibleItemPosition = listViewDeals
						.getLastVisiblePosition();
				if (isInternetPresent) {
					// Clamped to 0 so a previous position of 0 covers everything loaded. Example:
					// previous 20 and 40 loaded gives indexes 19 to 39, 21 coupons; previous 0
					// gives -1, clamped, so 0 to 39.
					int startDealsToFetch = PublishedDealsManager
							.getPreviousPositionCouponsByPage() - 1;
					if (startDealsToFetch < 0)
						startDealsToFetch = 0;
					int endDealsToFetch = PublishedDealsManager
							.getTotalLoadedCouponsByPage();
					for (int i = startDealsToFetch; i < endDealsToFetch; i++) {
						SingleDeal deal = PublishedDealsManager
								.getPublishedSingleCoupon(PublishedDealsManager
										.getLoadedCouponSeqNoByPage(i));
						if (deal.getImageBitmap() == null)
							deal.loadImage(adapterUse);
						// notifyDataSetChanged runs once per coupon in the range, including
						// coupons whose bitmap was already present.
						adapterUse.notifyDataSetChanged();
					}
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

	/**
	 * UpdateableFragment callback; it has no effect on this fragment.
	 */
	@Override
	public void update(int data, String page) {
	}

	/**
	 * Fills the spinner with only the first two entries of R.array.sort_by_items; an array with
	 * fewer entries throws, the exception is caught and the spinner keeps no adapter. The closed
	 * view uses R.layout.spinner_text and the dropdown the platform's simple dropdown item layout.
	 */
	private void setupSortBySpinner() {
		// item of the spinner
		try {
			sortByItems = getResources().getStringArray(R.array.sort_by_items);
			sortby_options = new ArrayList<String>();
			sortby_options.add(sortByItems[0]);
			sortby_options.add(sortByItems[1]);
			dataAdapter = new ArrayAdapter<String>(getActivity()
					.getBaseContext(), R.layout.spinner_text, sortby_options);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// add adapter to the spinner
			spinner_view.setAdapter(dataAdapter);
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
	 * Starts a re-sorted load for the active page unless checkSkipLoading() says to skip. The sort
	 * key is stored before execute because doInBackground reads SORTBY to choose the by-merchant
	 * or default URL; positions other than 0 and 1 do nothing, and offline only the alert is
	 * shown.
	 */
	private void selectSpinnerItem(int position) {
		try {
			if (dealsFragmentRole.equals(PublishedDealsManager.PAGE)) {
				if (!PublishedDealsManager.checkSkipLoading()) {
					cd = new ConnectionDetector(context);
					isInternetPresent = cd.isConnectingToInternet();
					switch (position) {
					case 0:
						if (isInternetPresent) {
							PublishedDealsManager.setSoryBy("SORTBY_RECENT");
							new MyAsyncTask().execute();
						} else
							showAlertDialog(
									context,
									"No Internet Connection",
									"Please check Internet connection.",
									false);
						break;
					case 1:
						if (isInternetPresent) {
							PublishedDealsManager.setSoryBy("SORTBY_MERCHANT");
							new MyAsyncTask().execute();
						} else
							showAlertDialog(
									context,
									"No Internet Connection",
									"Please check Internet connection.",
									false);
						break;
					}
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

	/**
	 * One-shot loader: an AsyncTask instance can run only once, so every trigger creates a new
	 * one. The dialog is built with the fragment context at construction, and mer_logo and
	 * mer_logo_bitmap carry the merchant logo from doInBackground to onPostExecute.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(context);
		String mer_logo = "";
		Bitmap mer_logo_bitmap = null;

		/**
		 * Worker-thread part: optionally reloads the app config, checks the site date to decide
		 * whether cached coupons are cleared, builds adapterUse for the role and sort, refreshes
		 * the date and, for merchant and search roles, downloads the logo. Exceptions and
		 * OutOfMemoryError are caught, so onPostExecute still runs with whatever was set before
		 * the failure.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String SITE_TODAYS_DATE_FETCHED = "";
				// APP_REFRESH, cleared in onPostExecute, makes this load reload the app config
				// first.
				if (PublishedDealsManager.APP_REFRESH)
					LoadAppConfig.LoadAppConfig(context);
				if (!PublishedDealsManager.SITE_TODAYS_DATE_URL.equals(""))
					SITE_TODAYS_DATE_FETCHED = LoadAppConfig
							.getStringContent(PublishedDealsManager.SITE_TODAYS_DATE_URL);
				// On the first run the fetched date is adopted, so the comparison below takes the
				// same-day branch; without a date URL the fetched value stays empty.
				if (PublishedDealsManager.SITE_TODAYS_DATE.equals(""))
					PublishedDealsManager.SITE_TODAYS_DATE = SITE_TODAYS_DATE_FETCHED;
				if (PublishedDealsManager.SITE_TODAYS_DATE
						.equals(SITE_TODAYS_DATE_FETCHED)) {
					// Same day: clear cached coupons only when the server
					// reports a newer page refresh time
					if (!PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE
							&& !PublishedDealsManager.NEXT_BUTTON
							&& !PublishedDealsManager.APP_REFRESH
							&& (dealsFragmentRole.equals("NEW_COUPONS")
									|| dealsFragmentRole.equals("POPULAR_COUPONS")
									|| dealsFragmentRole.equals("PRINTABLE_COUPONS")
									|| dealsFragmentRole
											.equals("EXPIRING_TODAY_COUPONS") || dealsFragmentRole
										.equals("EXCLUSIVE_COUPONS"))
							&& PublishedDealsManager.TOTAL_COUPONS_COUNT_ALL_COUPONS != 0
							&& !PublishedDealsManager.SITE_GET_COUPONPAGE_REFRESH_TIMER_URL
									.equals("")) {
						// Checked only for plain loads of the five tab roles (not sort changes,
						// pull-ups or app refreshes), once some coupons have been counted and a
						// refresh-time URL is set.
						String LATEST_COUPONPAGE_REFRESH_TIME_FETCHED = LoadAppConfig
								.getStringContent(PublishedDealsManager.SITE_GET_COUPONPAGE_REFRESH_TIMER_URL);
						if (LATEST_COUPONPAGE_REFRESH_TIME_FETCHED.trim().equals(
								""))
							LATEST_COUPONPAGE_REFRESH_TIME_FETCHED = "0";
						// The server time must exceed the stored one by more than
						// getPageRefrshTime() to clear the cache. Example: stored 1000, fetched
						// 1500, limit 300: 500 > 300, so 1500 is stored and clearMemoryForUpdate
						// runs; fetched 1200 gives 200 and keeps the cache. A blank reply counts
						// as 0; a non-numeric one throws NumberFormatException, caught by the
						// outer handler, which skips building the adapter for this run.
						if ((Integer.parseInt(LATEST_COUPONPAGE_REFRESH_TIME_FETCHED) - PublishedDealsManager.COUPONPAGE_REFRESH_TIME) > PublishedDealsManager
								.getPageRefrshTime()) {
							PublishedDealsManager.COUPONPAGE_REFRESH_TIME = Integer
									.parseInt(LATEST_COUPONPAGE_REFRESH_TIME_FETCHED);
							PublishedDealsManager.clearMemoryForUpdate();
						}
					}
				} else {
					// Example: stored date D1 and fetched D2 differ, so D2 is stored and
					// clearAllMemory discards all cached coupons before the adapter is built.
					PublishedDealsManager.SITE_TODAYS_DATE = SITE_TODAYS_DATE_FETCHED;
					PublishedDealsManager.clearAllMemory();
				}
				getResources();
				// Picks the XML URL from role and sort: each tab role has a default and a
				// by-merchant feed chosen by SORTBY, while merchant and search roles use
				// SITE_SEARCH_XML plus "?" plus COUPONS_SEARCH_URL_PART whatever the sort. A role
				// outside these leaves the previous adapterUse in place. The AdapterUse
				// constructor runs here on the worker thread.
				if (dealsFragmentRole.equals("NEW_COUPONS")) {
					if (PublishedDealsManager.SORTBY.equals("SORTBY_MERCHANT"))
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_NEW_COUPONS_BY_MERCHANT_XML,
								dealsFragmentRole);
					else
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_NEW_COUPONS_XML,
								dealsFragmentRole);
				} else if (dealsFragmentRole.equals("POPULAR_COUPONS")) {
					if (PublishedDealsManager.SORTBY.equals("SORTBY_MERCHANT"))
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_POPULAR_COUPONS_BY_MERCHANT_XML,
								dealsFragmentRole);
					else
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_POPULAR_COUPONS_XML,
								dealsFragmentRole);
				} else if (dealsFragmentRole.equals("PRINTABLE_COUPONS")) {
					if (PublishedDealsManager.SORTBY.equals("SORTBY_MERCHANT"))
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_PRINTABLE_COUPONS_BY_MERCHANT_XML,
								dealsFragmentRole);
					else
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_PRINTABLE_COUPONS_XML,
								dealsFragmentRole);
				} else if (dealsFragmentRole.equals("EXPIRING_TODAY_COUPONS")) {
					if (PublishedDealsManager.SORTBY.equals("SORTBY_MERCHANT"))
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_EXPIRING_TODAY_COUPONS_BY_MERCHANT_XML,
								dealsFragmentRole);
					else
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_EXPIRING_TODAY_COUPONS_XML,
								dealsFragmentRole);
				} else if (dealsFragmentRole.equals("EXCLUSIVE_COUPONS")) {
					if (PublishedDealsManager.SORTBY.equals("SORTBY_MERCHANT"))
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_EXCLUSIVE_COUPONS_BY_MERCHANT_XML,
								dealsFragmentRole);
					else
						adapterUse = new AdapterUse(
								context,
								PublishedDealsManager.SITE_EXCLUSIVE_COUPONS_XML,
								dealsFragmentRole);
				} else if (dealsFragmentRole.equals("ALL_MERCHANT")
						|| dealsFragmentRole.equals("SEARCH")) {
					adapterUse = new AdapterUse(
							context,
							PublishedDealsManager.SITE_SEARCH_XML + "?"
									+ PublishedDealsManager.COUPONS_SEARCH_URL_PART,
							dealsFragmentRole);
				}
				// Refresh today's date after loading the coupons
				if (!PublishedDealsManager.SITE_TODAYS_DATE_URL.equals(""))
					PublishedDealsManager.SITE_TODAYS_DATE = LoadAppConfig
							.getStringContent(PublishedDealsManager.SITE_TODAYS_DATE_URL);
				// This code will fetch merchant logo information which we will
				// use in where are you section
				if (dealsFragmentRole.equals("ALL_MERCHANT")
						|| dealsFragmentRole.equals("SEARCH")) {
					// The logo is downloaded here, off the main thread, so onPostExecute only sets
					// the bitmap; for other roles mer_logo stays empty.
					mer_logo = PublishedDealsManager.singleDealMerInfo
							.getMerchantLogo();
					mer_logo_bitmap = SingleDeal
							.getBitmapFromURL(mer_logo);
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

		/**
		 * Main-thread setup before the fetch. A spinner change hides the grid, and only a plain
		 * load (no pull-down, pull-up or spinner change) clears the header text, hides the spinner
		 * and decides the date and tab rows up front; the later steps choose the dialog text.
		 */
		protected void onPreExecute() {
			try {
				if (PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE)
					linearlayout_listview_dealsby.setVisibility(View.INVISIBLE);
				if (!PublishedDealsManager.NEXT_BUTTON
						&& !PublishedDealsManager.PULL_REFRESH_FROM_START
						&& !PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE) {
					display_messages_with_todaysdate.setText("");
					spinner_view.setVisibility(View.INVISIBLE);
					if (dealsFragmentRole.equals("NEW_COUPONS")) {
						display_todays_date_row.setVisibility(View.VISIBLE);
						display_todays_date.setVisibility(View.VISIBLE);
					} else {
						display_todays_date_row.setVisibility(View.GONE);
						display_todays_date.setVisibility(View.GONE);
					}
					// The coupon tabs are only shown after one of the tab
					// buttons was clicked
					if (isIndividualBtnClicked)
						coupons_tabs_view.setVisibility(View.VISIBLE);
					else
						coupons_tabs_view.setVisibility(View.GONE);
				}
				// The scrollbar stays off during pull-driven loads and is turned back on in
				// onPostExecute.
				if (PublishedDealsManager.PULL_REFRESH_FROM_START
						|| PublishedDealsManager.NEXT_BUTTON) {
					listViewDeals.setVerticalScrollBarEnabled(false);
				}
				// Dialog text order: CHANGED_STATE on a non-pull-up load wins, then merchant and
				// search, then the expiring tab, then the page name with "Coupons" removed and
				// re-appended. Example: if getPageName() returned "New Coupons", the text is
				// "Loading New Coupons...".
				if (PublishedDealsManager.CHANGED_STATE
						&& !PublishedDealsManager.NEXT_BUTTON)
					dialog.setMessage("Please Wait...");
				else if (dealsFragmentRole.equals("ALL_MERCHANT")
						|| dealsFragmentRole.equals("SEARCH"))
					dialog.setMessage("Loading Coupons...");
				else if (dealsFragmentRole.equals("EXPIRING_TODAY_COUPONS")) {
					dialog.setMessage("Loading Today's Expiring Coupons...");
				} else
					dialog.setMessage("Loading "
							+ PublishedDealsManager.getPageName().replace(
									"Coupons", "") + "Coupons...");
				// Not cancelable, and shown only for loads that are not pull-driven; onPostExecute
				// dismisses it if it is showing.
				dialog.setCancelable(false);
				if (!PublishedDealsManager.PULL_REFRESH_FROM_START
						&& !PublishedDealsManager.NEXT_BUTTON)
					dialog.show();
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
		 * Main-thread finish: dismisses the dialog, lays out the header rows for the role, rebinds
		 * the grid and restores its position, posts image loading, resets the shared flags and
		 * sets the pull mode. Connectivity is checked again here only to decide whether images are
		 * requested.
		 */
		protected void onPostExecute(Void result) {
			try {
				cd = new ConnectionDetector(context);
				isInternetPresent = cd.isConnectingToInternet();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// The code below manages the "where are you" row for all
				// tabs and for the individual merchant tab
				if (dealsFragmentRole.equals("ALL_MERCHANT")
						|| dealsFragmentRole.equals("SEARCH")) {
					display_messages_wth_todaysdate_row.setVisibility(View.GONE);
					display_individual_row.setVisibility(View.VISIBLE);
					spinner_view.setVisibility(View.INVISIBLE);
					coupons_tabs_view.setVisibility(View.VISIBLE);
					display_messages_with_todaysdate.setVisibility(View.GONE);
					// Each tab button is shown only when its content exists: "All" needs a
					// non-empty search sequence, "Codes" and "Offers" need a positive published
					// count.
					if (PublishedDealsManager.publishedAllSearchSequence.size() == 0
							&& (dealsFragmentRole.equals("ALL_MERCHANT") || dealsFragmentRole
									.equals("SEARCH")))
						button_all_coupons.setVisibility(View.GONE);
					else
						button_all_coupons.setVisibility(View.VISIBLE);
					if (PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_CODE > 0)
						button_codes_coupons.setVisibility(View.VISIBLE);
					else
						button_codes_coupons.setVisibility(View.GONE);
					if (PublishedDealsManager.COUPONS_PUBLISED_SIZE_OF_OFFER > 0)
						button_offers_coupons.setVisibility(View.VISIBLE);
					else
						button_offers_coupons.setVisibility(View.GONE);
					// Show the merchant name instead of a placeholder logo
					if (mer_logo.contains("na.gif")) {
						display_individual_merchant_logo
								.setVisibility(View.GONE);
						display_individual_merchantnamefornagif
								.setVisibility(View.VISIBLE);
						display_individual_merchantnamefornagif
								.setText(PublishedDealsManager.singleDealMerInfo
										.getMerchantName());
					} else {
						// If doInBackground failed before setting mer_logo it is still empty,
						// contains() is false, and this branch shows the image view with
						// mer_logo_bitmap as it stands, which may be null.
						display_individual_merchantnamefornagif
								.setVisibility(View.GONE);
						display_individual_merchant_logo
								.setVisibility(View.VISIBLE);
						display_individual_merchant_logo
								.setImageBitmap(mer_logo_bitmap);
					}
				} else {
					display_messages_wth_todaysdate_row
							.setVisibility(View.VISIBLE);
					display_individual_row.setVisibility(View.GONE);
					spinner_view.setVisibility(View.VISIBLE);
					coupons_tabs_view.setVisibility(View.GONE);
					display_individual_merchantnamefornagif
							.setVisibility(View.GONE);
					display_individual_merchant_logo.setVisibility(View.GONE);
					display_messages_with_todaysdate
							.setVisibility(View.VISIBLE);
					// The "" + prefix turns the value returned by setPageWhereAreYou() into the
					// header text.
					display_messages_with_todaysdate.setText(""
							+ PublishedDealsManager.setPageWhereAreYou());
				}

				// Date row by role: NEW_COUPONS shows SITE_TODAYS_DATE as refreshed by
				// doInBackground, merchant and search show the value of
				// setNoCopForSearchInWhereAreYou(), and other roles hide and clear it.
				if (dealsFragmentRole.equals("NEW_COUPONS")) {
					display_todays_date_row.setVisibility(View.VISIBLE);
					display_todays_date.setVisibility(View.VISIBLE);
					display_todays_date
							.setText(""
									+ PublishedDealsManager.SITE_TODAYS_DATE);
				} else if (dealsFragmentRole.equals("ALL_MERCHANT")
						|| dealsFragmentRole.equals("SEARCH")) {
					display_todays_date_row.setVisibility(View.VISIBLE);
					display_todays_date.setVisibility(View.VISIBLE);
					display_todays_date
							.setText(""
									+ PublishedDealsManager
											.setNoCopForSearchInWhereAreYou());
				} else {
					display_todays_date_row.setVisibility(View.GONE);
					display_todays_date.setVisibility(View.GONE);
					display_todays_date.setText("");
				}
				// adapterUse can still be null here if no adapter was ever created; the list then
				// stays empty, and the flag resets and onRefreshComplete below still run.
				listViewDeals.setAdapter(adapterUse);
				// Restores the scroll position after a pull-up. Example: COUPONS_PER_LOAD 20, 40
				// loaded, previous position 20: item 19, the last of the earlier batch, is
				// selected; after a pull-down, or with 20 or fewer loaded, the grid goes to the
				// top.
				if (PublishedDealsManager.getTotalLoadedCouponsByPage() > PublishedDealsManager.COUPONS_PER_LOAD
						&& !PublishedDealsManager.PULL_REFRESH_FROM_START)
					listViewDeals
							.setSelection((PublishedDealsManager
									.getPreviousPositionCouponsByPage() - 1));
				else
					listViewDeals.setSelection(0);
				// Start loading the images of the loaded coupons
				if (isInternetPresent) {
					// The Handler is created on the main thread; the 10 ms delay runs
					// loadDefaultImages in a later message, after this method has bound the
					// adapter and reset the flags.
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						public void run() {
							loadDefaultImages();
						}
					};
					handler.postDelayed(runnable, 10);
				}
				// We need to update adapter for listview everytime.
				if (adapterUse != null)
					adapterUse.notifyDataSetChanged();

				/* Reset the state flags */
				PublishedDealsManager.COUPONS_FRAGMENT_ROLE_FROM_ARG_ASSIGNED = false;
				// These resets come after the selection check above, which still reads
				// PULL_REFRESH_FROM_START; clearing COUPONS_FRAGMENT_ROLE_FROM_ARG_ASSIGNED lets
				// the next onResume of the active page start a load. An exception earlier in this
				// method is caught below and skips them.
				PublishedDealsManager.APP_REFRESH = false;
				PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE = false;
				PublishedDealsManager.PULL_REFRESH_FROM_START = false;
				PublishedDealsManager.NEXT_BUTTON = false;
				isIndividualBtnClicked = false;
				listViewDeals.setVerticalScrollBarEnabled(true);
				mPullRefreshGridView.onRefreshComplete();
				// Pull mode: once every published coupon is loaded only pull-down remains.
				// Example: 45 of 45 gives PULL_FROM_START, 20 of 45 gives BOTH.
				if (PublishedDealsManager.getTotalPublishedCouponsByPage() == PublishedDealsManager
						.getTotalLoadedCouponsByPage())
					mPullRefreshGridView
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
				else
					mPullRefreshGridView
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);

				// Empty merchant or search result: shows the keyword message, hides every header
				// row and disables pulling entirely, overriding the mode just set, until another
				// load sets it again.
				if (PublishedDealsManager.getTotalLoadedCouponsByPage() == 0
						&& (dealsFragmentRole.equals("ALL_MERCHANT") || dealsFragmentRole
								.equals("SEARCH"))) {
					matchNotFoundTableRow.setVisibility(View.VISIBLE);
					matchNotFoundTextView
							.setText("No recent coupons for \""
									+ PublishedDealsManager.COUPONS_SEARCH_KEYWORD
									+ "\" found.");
					display_messages_wth_todaysdate_row.setVisibility(View.GONE);
					display_individual_row.setVisibility(View.GONE);
					spinner_view.setVisibility(View.INVISIBLE);
					coupons_tabs_view.setVisibility(View.GONE);
					display_individual_merchant_logo.setVisibility(View.GONE);
					display_individual_merchantnamefornagif
							.setVisibility(View.GONE);
					display_todays_date_row.setVisibility(View.GONE);
					display_todays_date.setVisibility(View.GONE);
					mPullRefreshGridView
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
				} else {
					matchNotFoundTableRow.setVisibility(View.GONE);
					matchNotFoundTextView.setText("");
				}
				where_are_you_bar.setVisibility(View.VISIBLE);
				// Syncs the spinner to the stored sort; the listener's comparison sees the same
				// key and does not reload.
				if (PublishedDealsManager.SORTBY.equals("SORTBY_RECENT"))
					spinner_view.setSelection(0);
				if (PublishedDealsManager.SORTBY.equals("SORTBY_MERCHANT"))
					spinner_view.setSelection(1);
				// The grid container ends visible on every path that gets here, including after a
				// spinner change that hid it in onPreExecute.
				linearlayout_listview_dealsby.setVisibility(View.VISIBLE);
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
}
