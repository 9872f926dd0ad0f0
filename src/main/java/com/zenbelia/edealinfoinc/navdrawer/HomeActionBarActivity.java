/*
 * Runs the app's main screen: a navigation drawer with three rows, an action bar with search,
 * refresh, share and submit-coupon actions, and a coupon-submission form with merchant suggestions
 * and an expiry-date picker. onCreate builds the drawer and, on a fresh start, shows the coupon
 * tabs through selectItem(0); drawer clicks, the back key and refresh also go through selectItem
 * to put content into R.id.content. State is shared through static members of
 * PublishedDealsManager, PageSlidingTabStripFragment and CategoryStorePageFunctionsModel, and a
 * static activity reference lets the static onShareClick work without an instance. Submitting runs
 * MyAsyncTaskShowSuggestion, then callSubmitCouponDialog, then SubmitCoupon, which reads the
 * request from submit_coupon_url. Most methods catch OutOfMemoryError and Exception and only log
 * them when APP_DEBUG is set, so a failure leaves the screen as far as it got.
 */
package com.zenbelia.edealinfoinc.navdrawer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbelia.edealinfoinc.CategoryStorePageItem;
import com.zenbelia.edealinfoinc.MerchantFragment;
import com.zenbelia.edealinfoinc.R;
import com.zenbelia.edealinfoinc.StoreSuggestionAdapter;
import com.zenbelia.edealinfoinc.parser.CategoryStorePageFunctionsModel;
import com.zenbelia.edealinfoinc.parser.SingleDeal;
import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.ConnectionDetector;
import com.zenbelia.edealinfoinc.setup.InputValidator;
import com.zenbelia.edealinfoinc.setup.LoadAppConfig;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActionBarActivity extends ActionBarActivity {
	/**
	 * Drawer container, its list and the toggle that links the drawer to the action bar home
	 * button; all three are set up in onCreate and then used by the drawer callbacks,
	 * onPrepareOptionsMenu, onOptionsItemSelected and selectItem.
	 */
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;

	/**
	 * mTitle holds the last title given to setTitle and mDrawerTitle the title read at start-up;
	 * the drawer callbacks pass them back to setTitle, which shows APP_NAME either way.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] navMenuTitles;
	/**
	 * A fresh ConnectionDetector is built before each network action, so isInternetPresent
	 * reflects the last check, not the state at start-up.
	 */
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private TypedArray navMenuIcons;
	/**
	 * Static reference to the running activity, set in onCreate; the static onShareClick, the
	 * alerts and the progress dialog of MyAsyncTaskShowSuggestion all build on it, and
	 * onShareClick does nothing while it is null.
	 */
	static Context HomeActionBarActivityContext = null;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private MenuItem mSpinnerItem = null;
	Menu homeActionBarActivityMenu = null;
	private MenuItem refreshMenuItem;
	ShareActionProvider mshareActionProvider = null;
	
	// submit coupon
	String submit_coupon_url = "";
	/**
	 * Form widgets looked up again in callSubmitCouponDialog each time a form is built; the
	 * listeners and SubmitCoupon reach them through these fields, so they always point at the
	 * latest form.
	 */
	private EditText couponmerchant = null, coupontitle = null, couponcode = null, couponexpdate = null, couponcodeurl = null;
	private TextView validation_message_text = null;
	Button submitbtn = null, cancelbtn = null;
	CheckBox printablecoupon = null;

	//calendar
	static final int DATE_DIALOG_ID = 100;
	/**
	 * Today's date, refreshed by callSubmitCouponDialog and onPrepareDialog; the date picker uses
	 * it as the earliest allowed date.
	 */
	private int year, month, day;
	/**
	 * Picker built once by onCreateDialog; it reads year, month and day from the fields when a
	 * date changes, so its earliest allowed date moves when onPrepareDialog refreshes them.
	 */
	DatePickerDialog _date = null;
	private Calendar cal;
	
	//declare dialog
	private Dialog myDialog;
	// auto complete suggestion list
	ListView suggestionListView=null;
	//declare adapter for auto complete
	private ArrayAdapter<String> myadapter;
	
	/**
	 * Order matters here: the static context and the coupon-state reset come before the drawer is
	 * built, and the toggle exists before selectItem(0) closes the drawer. An offline start shows
	 * an alert but still builds the drawer, without resetting coupon state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_home_actionbar);
			
			getSupportActionBar().setTitle(Html.fromHtml(PublishedDealsManager.APP_NAME));
			
			HomeActionBarActivityContext = this;
			cd = new ConnectionDetector(getApplicationContext());
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				// Only a first start resets shared coupon state: a null map means nothing is
				// loaded, so image loading is stopped, memory cleared and the page set to the
				// new-coupons tab with no sub-page. A map left from an earlier run is kept as it
				// is.
				if(PublishedDealsManager.publishedCouponsMap == null){
					PublishedDealsManager.APP_REFRESH = true;
					PublishedDealsManager.cancelLoadingImagesOfAllApplication();
					PublishedDealsManager.initialisePublishedCouponsMap();
					PublishedDealsManager.clearAllMemory();
					PublishedDealsManager.setPage("NEW_COUPONS");
					PublishedDealsManager.setSubPage("");
				}
			} else {
				showAlertDialog(HomeActionBarActivityContext, "No Internet Connection", "Please check Internet connection.", false);
			}
			
			// Both titles start as the action bar title just set from APP_NAME.
			mTitle = mDrawerTitle = getSupportActionBar().getTitle();
			navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
			navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
			navDrawerItems = new ArrayList<NavDrawerItem>();
			// Rows are built by index from two parallel resource arrays, so nav_drawer_items and
			// nav_drawer_icons need at least three matching entries; getResourceId returns the
			// given default when an icon slot holds no resource.
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
			
			// The second row carries a counter label chosen by country: "UK" gets "4000+", any
			// other value "10000+". APP_COUNTRY must not be null, or equals throws and the rest of
			// onCreate is skipped.
			if (PublishedDealsManager.APP_COUNTRY.equals("UK")) {
				navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1), true, "4000+"));
			} else {
				navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1), true, "10000+"));
			}
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons
					.getResourceId(2, -2)));
			// Recycled once all three icon ids are read; the typed array must not be read after
			// this.
			navMenuIcons.recycle();
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

			adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
			mDrawerList.setAdapter(adapter);
			// With home-as-up and the toggle, the action bar home icon becomes the drawer button
			// handled under android.R.id.home in onOptionsItemSelected.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			// Each open or close resets the title and invalidates the menu, which makes
			// onPrepareOptionsMenu hide or show search and overflow.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
				public void onDrawerClosed(View view) {
					setTitle(mTitle);
					supportInvalidateOptionsMenu();
				}

				public void onDrawerOpened(View drawerView) {
					setTitle(mDrawerTitle);
					supportInvalidateOptionsMenu();
				}
			};
			// The layout forwards drawer slide, open and close events to the toggle, which drives
			// the icon and the two callbacks above.
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// Only on a fresh start: after recreation the fragment manager restores the earlier
			// fragments itself, and adding the tab fragment again would stack a second copy.
			if (savedInstanceState == null) {
				selectItem(0);
			}

		} catch (java.lang.OutOfMemoryError e) {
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

	/*
	 * Below is the code for Google Analytics Implementation
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			// activityStart here and activityStop in onStop must stay paired so the analytics
			// tracker sees each visible period of the activity.
			EasyTracker.getInstance(this).activityStart(this);
		} catch (java.lang.OutOfMemoryError e) {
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

	@Override
	public void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance(this).activityStop(this);
		}  catch (java.lang.OutOfMemoryError e) {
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

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Restores the coupon tab last seen, but only when the app's last page was HOME. Names
			// map to tabs 0 to 4 in order, so "PRINTABLE_COUPONS" sets the page and selects tab 2;
			// an unknown name leaves the current tab and page but still notifies the adapter. PAGE
			// is set as well because back and refresh decide by it.
			if (PublishedDealsManager.getAppLastSeenPage().equals("HOME")){
				if(PublishedDealsManager.getCouponsLastSeenPage().equals("NEW_COUPONS")){
					PublishedDealsManager.setPage("NEW_COUPONS");
					PageSlidingTabStripFragment.viewPager.setCurrentItem(0);
				}else if(PublishedDealsManager.getCouponsLastSeenPage().equals("POPULAR_COUPONS")){
					PublishedDealsManager.setPage("POPULAR_COUPONS");
					PageSlidingTabStripFragment.viewPager.setCurrentItem(1);
				}else if(PublishedDealsManager.getCouponsLastSeenPage().equals("PRINTABLE_COUPONS")){
					PublishedDealsManager.setPage("PRINTABLE_COUPONS");
					PageSlidingTabStripFragment.viewPager.setCurrentItem(2);
				}else if(PublishedDealsManager.getCouponsLastSeenPage().equals("EXPIRING_TODAY_COUPONS")){
					PublishedDealsManager.setPage("EXPIRING_TODAY_COUPONS");
					PageSlidingTabStripFragment.viewPager.setCurrentItem(3);
				}else if(PublishedDealsManager.getCouponsLastSeenPage().equals("EXCLUSIVE_COUPONS")){
					PublishedDealsManager.setPage("EXCLUSIVE_COUPONS");
					PageSlidingTabStripFragment.viewPager.setCurrentItem(4);
				}
				// The shared tab adapter is notified so the pages redraw for the page just
				// restored.
				PageSlidingTabStripFragment.mAdapter.notifyDataSetChanged();
			}
		} catch (java.lang.OutOfMemoryError e) {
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

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Keeps the given title in mTitle, but the action bar always gets APP_NAME parsed as HTML, so
	 * every caller, the drawer callbacks included, ends with the same visible title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		try {
			mTitle = title;
			getSupportActionBar().setTitle(Html.fromHtml(PublishedDealsManager.APP_NAME));
		} catch (java.lang.OutOfMemoryError e) {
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

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			// Sync the toggle state after onRestoreInstanceState has occurred.
			mDrawerToggle.syncState();
		} catch (java.lang.OutOfMemoryError e) {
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Pass any configuration change to the drawer toggle
			mDrawerToggle.onConfigurationChanged(newConfig);
		} catch (java.lang.OutOfMemoryError e) {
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

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		/**
		 * Every drawer row click goes through selectItem, which also closes the drawer.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				selectItem(position);
			} catch (java.lang.OutOfMemoryError e) {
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
	}

	/**
	 * Keeps the menu in homeActionBarActivityMenu and wires the search action view to this
	 * activity's searchable configuration, so a submitted query is sent as a search intent as that
	 * configuration sets out. A failure here is only logged and the menu is still returned.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.activity_home_actions, menu);
			homeActionBarActivityMenu = menu;
			
			// Hook the search view up to the searchable configuration
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			// The action view must be a support SearchView, matching the import, or the cast
			// throws and search is left unwired.
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			searchView.setSearchableInfo(info);

		} catch (java.lang.OutOfMemoryError e) {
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
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs after each supportInvalidateOptionsMenu from the drawer toggle: search and overflow are
	 * hidden while the drawer is open and shown again once it closes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
			menu.findItem(R.id.action_search).setVisible(!drawerOpen);
			menu.findItem(R.id.action_overflow).setVisible(!drawerOpen);
		} catch (java.lang.OutOfMemoryError e) {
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
		return super.onPrepareOptionsMenu(menu);

	}
	
	/**
	 * Returns true for the items it handles; unknown items, and any item whose handling throws,
	 * fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home: {
				/* called when the home button in the top left corner is clicked: toggles the drawer */
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
				return true;
			}
			// The search action view takes the query itself, so the click is only consumed here.
			case R.id.action_search: {
				return true;
			}
			// Online, merchant names are loaded and the form then opens from
			// MyAsyncTaskShowSuggestion; SUB_PAGE is set at once, before the form appears.
			// Offline, only the alert is shown.
			case R.id.action_submit_coupon: {
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					new MyAsyncTaskShowSuggestion().execute();
					PublishedDealsManager.SUB_PAGE = "submit_coupon";
				} else {
					showAlertDialog(HomeActionBarActivityContext,"No Internet Connection","Please check Internet connection.",false);
				}
				return true;
			}
			// The item is kept in refreshMenuItem; SyncData does the refresh work in its
			// onPreExecute.
			case R.id.action_refresh: {
				refreshMenuItem = item;
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					new SyncData().execute();
				} else {
					showAlertDialog(HomeActionBarActivityContext,"No Internet Connection","Please check Internet connection.",false);
				}
				return true;
			} 
			// Shares the app rather than a deal: with this caller name onShareClick uses the
			// app-share texts from resources.
			case R.id.action_social_share_my: {
				onShareClick("HomeActionBarActivity");
				return true;
			}
			default:
				break;
			}
		} catch (java.lang.OutOfMemoryError e) {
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
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows content for a drawer row: 0 adds the coupon tab fragment on the new-coupons page, 1
	 * adds the merchant list with role "ALL_MERCHANT" and records it as last seen, 2 opens a fixed
	 * web address with ACTION_VIEW in whichever app handles it. Fragments are added, not replaced,
	 * so each call puts a new one on top in R.id.content.
	 */
	private void selectItem(int position) {
		try {
			switch (position) {
			case 0: {
				PublishedDealsManager.setPage("NEW_COUPONS");

					getSupportFragmentManager().beginTransaction().add(R.id.content, PageSlidingTabStripFragment.newInstance(), PageSlidingTabStripFragment.TAG)
					.commit();
				break;
			}
			case 1: {
				PublishedDealsManager.setPage("ALL_MERCHANT");
				PublishedDealsManager.setAppLastSeenPage("ALL_MERCHANT");

				Fragment fragmentMerchant = new MerchantFragment();
				Bundle argsMerchant = new Bundle();
				argsMerchant.putString("dealsFragmentRole", "ALL_MERCHANT");
				fragmentMerchant.setArguments(argsMerchant);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransactionMerchant = fragmentManager.beginTransaction();
				fragmentTransactionMerchant.add(R.id.content, fragmentMerchant);
				fragmentTransactionMerchant.commit();
				break;
			}
			case 2: {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.edealinfoinc"));
				startActivity(browserIntent);
				break;
			}
			default:
				break;
			}
			// The drawer closes for every position, unknown ones included, after the content is
			// chosen.
			mDrawerLayout.closeDrawer(mDrawerList);

		} catch (java.lang.OutOfMemoryError e) {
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

	/**
	 * From the new-coupons page, back asks whether to quit. From any other page it returns to the
	 * coupon tabs through selectItem(0) when online and asks to quit when offline. PAGE must not
	 * be null, or equals throws and back does nothing.
	 */
	@Override
	public void onBackPressed() {
		try {
			// Connectivity is checked again on every back press.
			cd = new ConnectionDetector(HomeActionBarActivityContext);
			isInternetPresent = cd.isConnectingToInternet() ;
			
			if (PublishedDealsManager.PAGE.equals("NEW_COUPONS")) {
				showAlertDialogBackPressed(HomeActionBarActivityContext, "Quit","Are you sure you want to quit?", true);
			} else {
				if (isInternetPresent) {
					PublishedDealsManager.setPage("NEW_COUPONS");
					selectItem(0);
				}else{
					showAlertDialogBackPressed(HomeActionBarActivityContext, "Quit","Are you sure you want to quit?", true);
				}
			}
		} catch (java.lang.OutOfMemoryError e) {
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

	/**
	 * Shows a two-button alert with a fixed icon. OK dismisses it and, only when the title is
	 * exactly "Quit", stops image loading, frees PublishedDealsManager memory and finishes the
	 * activity; Cancel only dismisses it.
	 */
	public void showAlertDialogBackPressed(Context context, final String title, String message, Boolean status) {
		try {
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			if (status) {
			}
			alertDialog.setIcon(R.drawable.site_more);
			// Not cancellable, so back or an outside tap cannot close it and the user must pick a
			// button.
			alertDialog.setCancelable(false);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
						if (title.equals("Quit")) {
							PublishedDealsManager.cancelLoadingImagesOfAllApplication();
							PublishedDealsManager.destroyAllMemory();
							finish(); // closing the apps
						}
					} catch (java.lang.OutOfMemoryError e) {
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
			});
			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}

					} catch (java.lang.OutOfMemoryError e) {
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
			});
			alertDialog.show();
		} catch (java.lang.OutOfMemoryError e) {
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

	/**
	 * General one-button alert: status picks the success or fail icon, for example false for each
	 * no-connection alert here. OK only dismisses it, and since cancelable is left at its default,
	 * back closes it too.
	 */
	public void showAlertDialog(Context context, final String title, String message, Boolean status) {
		try {
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (alertDialog != null) {
							alertDialog.dismiss();
						}

					} catch (java.lang.OutOfMemoryError e) {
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
			});
			alertDialog.show();
		} catch (java.lang.OutOfMemoryError e) {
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

	/**
	 * App-share entry point: calls the two-argument form with no deal.
	 */
	public static void onShareClick(String from) {
		try {
			onShareClick(from, null);
		} catch (java.lang.OutOfMemoryError e) {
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

	/**
	 * Builds a share chooser whose main target is an email intent, then adds an entry for each
	 * installed plain-text sharing app whose package name contains one of the listed substrings,
	 * each with its own text. For a deal from "IndividualPageActivity" the text is the deal title
	 * and link; for any other caller each app gets its own string resource. Nothing happens while
	 * the static context is null.
	 */
	public static void onShareClick(String from, SingleDeal singleDealShare) {
		try {
			if (HomeActionBarActivityContext != null) {
				// All four strings start empty; deal shares fill them in the next block, app
				// shares below.
				String title = "", xml_url = "";
				String shareSubect = "", shareMessage = "";
				Resources resources = HomeActionBarActivityContext.getResources();

				// A deal share needs both the caller name and a deal. With the name but a null
				// deal, message and subject stay empty, and the app-share texts are skipped too,
				// since those tests check only the name.
				if (from.equals("IndividualPageActivity") && singleDealShare != null) {

					// The title is trimmed for the message body, while the subject puts the
					// untrimmed title after a fixed prefix.
					title = singleDealShare.getTitle().trim();
					// subject line for email and gmail
					shareSubect = "zenbeLia: " + singleDealShare.getTitle();

					xml_url = "";
					// An empty final URL leaves xml_url empty, so the absolute branch below writes
					// a blank link line.
					if (!singleDealShare.getFinalUrl().equals("")) {
						xml_url = singleDealShare.getFinalUrl().trim();
					}

					// Example: a final URL of "/cgi-bin/go?id=7" is shared as SITE_URL followed by
					// that path, while a URL without "/cgi-bin/" is shared unchanged.
					if (xml_url.contains("/cgi-bin/")) {
						/** relative /cgi-bin/ link, prefixed with the site URL **/
						shareMessage = "Title: " + title + System.getProperty("line.separator") + System.getProperty("line.separator") + PublishedDealsManager.SITE_URL + xml_url
								+ System.getProperty("line.separator") + System.getProperty("line.separator")
								+ resources.getString(R.string.share_message_individual_deal);
					} else {
						/** absolute link, shared as it is **/
						shareMessage = "Title: " + title + System.getProperty("line.separator") + System.getProperty("line.separator") + xml_url
								+ System.getProperty("line.separator") + System.getProperty("line.separator") + resources.getString(R.string.share_message_individual_deal);
					}
				}

				// The email intent receives its text and subject before the loop, so later per-app
				// changes to shareMessage and shareSubect do not reach it.
				Intent emailIntent = new Intent();
				emailIntent.setAction(Intent.ACTION_SEND);
				// App shares take their email text and subject from resources; deal shares keep
				// what was built above.
				if (!from.equals("IndividualPageActivity")) {
					shareMessage = HomeActionBarActivityContext.getResources().getString(R.string.share_email_native);
					// The marker holds no regex metacharacters, so it matches literally, spaces
					// included: "Hi NEWLINE there" becomes "Hi", a blank line, then "there".
					shareMessage = shareMessage.replaceAll(" NEWLINE ", System.getProperty("line.separator") + System.getProperty("line.separator"));
					shareSubect = HomeActionBarActivityContext.getResources().getString(R.string.share_email_subject);
				}

				emailIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubect);
				// The rfc822 type limits the chooser's main list to apps that handle email.
				emailIntent.setType("message/rfc822");
				PackageManager pm = HomeActionBarActivityContext.getPackageManager();
				// used only to find the apps that can share plain text
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.share_chooser_text));

				// Every activity accepting a plain-text send is checked, and the extra entries
				// follow the order of this query.
				List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
				List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
				for (int i = 0; i < resInfo.size(); i++) {
					// Extract the label, append it, and repackage it in a LabeledIntent
					ResolveInfo ri = resInfo.get(i);
					String packageName = ri.activityInfo.packageName;
					// A package containing "android.email" gets no extra entry; the main email
					// intent is tied to that package instead.
					if (packageName.contains("android.email")) {
						emailIntent.setPackage(packageName);
					} else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")
							|| packageName.contains("whatsapp") || packageName.contains("android.apps.plus")) {

						// Each matched app gets an explicit intent naming the exact activity
						// found, so its chooser entry opens that activity directly.
						Intent targetIntent = new Intent();
						targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
						targetIntent.setAction("android.intent.action.SEND");
						targetIntent.setType("text/plain");

						// For app shares each branch reloads shareMessage from its own resource
						// before use, so text from an earlier app does not carry into a later one;
						// deal shares reuse the single message built above for every app.
						if (packageName.contains("twitter")) {
							if (!from.equals("IndividualPageActivity")) {
								shareMessage = HomeActionBarActivityContext.getResources().getString(R.string.share_twitter);
								shareMessage = shareMessage.replaceAll(" NEWLINE ", System.getProperty("line.separator") + System.getProperty("line.separator"));
							}
							targetIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else if (packageName.contains("android.apps.plus")) {
							if (!from.equals("IndividualPageActivity")) {
								shareMessage = HomeActionBarActivityContext.getResources().getString(R.string.share_plus);
								shareMessage = shareMessage.replaceAll(" NEWLINE ", System.getProperty("line.separator") + System.getProperty("line.separator"));
							}
							targetIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else if (packageName.contains("facebook")) {
							if (!from.equals("IndividualPageActivity")) {
								shareMessage = HomeActionBarActivityContext.getResources().getString(R.string.share_facebook);
								shareMessage = shareMessage.replaceAll(" NEWLINE ", System.getProperty("line.separator") + System.getProperty("line.separator"));
							}
							targetIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							targetIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubect);
						} else if (packageName.contains("whatsapp")) {
							if (!from.equals("IndividualPageActivity")) {
								shareMessage = HomeActionBarActivityContext.getResources().getString(R.string.share_whatsapp);
								shareMessage = shareMessage.replaceAll(" NEWLINE ", System.getProperty("line.separator") + System.getProperty("line.separator"));
							}
							targetIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else if (packageName.contains("mms")) {
							if (!from.equals("IndividualPageActivity")) {
								shareMessage = HomeActionBarActivityContext.getResources().getString(R.string.share_sms);
								shareMessage = shareMessage.replaceAll(" NEWLINE ", System.getProperty("line.separator") + System.getProperty("line.separator"));
							}
							targetIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							targetIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
						} else if (packageName.contains("android.gm")) {
							if (!from.equals("IndividualPageActivity")) {
								// Only app shares reload the subject; deal shares keep the
								// "zenbeLia: " subject built above.
								shareSubect = HomeActionBarActivityContext.getResources().getString(R.string.share_email_subject);
								shareMessage = HomeActionBarActivityContext.getResources().getString(R.string.share_email_gmail);
								shareMessage = shareMessage.replaceAll(" NEWLINE ", System.getProperty("line.separator") + System.getProperty("line.separator"));
							}
							/* subject line for gmail */
							targetIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubect);
							targetIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							// This entry is switched back to the email type after being set to
							// plain text above.
							targetIntent.setType("message/rfc822");
						}
						targetIntent.setPackage(packageName);
						// The label comes from the resolved activity and the icon from its
						// resource id, so each extra entry shows as that app.
						intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
					}
				}
				// convert intentList to array
				LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				HomeActionBarActivityContext.startActivity(openInChooser);
			}
		} catch (java.lang.OutOfMemoryError e) {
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

	/**
	 * Builds and shows a new submit-coupon dialog on each call, then wires its listeners: merchant
	 * suggestions while typing, printable-mode switching, the date picker on the expiry field,
	 * validation and sending on Submit, and clearing on Cancel. Today's date is read first so the
	 * picker has a floor even before onPrepareDialog runs. MyAsyncTaskShowSuggestion attaches the
	 * suggestion adapter after this returns.
	 */
	private void callSubmitCouponDialog(){
	try {
		myDialog = new Dialog(HomeActionBarActivity.this);
		myDialog.setContentView(R.layout.submit_coupon);
		myDialog.setCancelable(true);
		/*
		 * get system current date
		 */
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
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
		suggestionListView = (ListView) myDialog.findViewById(R.id.ListViewsuggestion); //Suggestion list view

		myDialog.setTitle("Submit Coupon");
		myDialog.show();
		
		// Losing focus on the merchant field hides the suggestion list, for example when the user
		// moves on to the next field.
		couponmerchant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==false){
					try {
					suggestionListView.setVisibility(View.GONE);
					} catch(java.lang.OutOfMemoryError e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					} catch(Exception e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					}
					
				}
			}
		});
		
		couponmerchant.addTextChangedListener(new TextWatcher() {

		      @Override
		      public void onTextChanged(CharSequence cs, int start, int before,
		        int count) {
		      }

		      @Override
		      public void afterTextChanged(Editable editable) {
		    	  // Fewer than three characters hides the list without filtering; three or more
		    	  // filter the shared adapter and show the list, if the adapter exists. Clearing
		    	  // the field filters with empty text and then hides the list, since the second
		    	  // test also matches length zero. Example: "ab" hides, "abc" filters on "abc" and
		    	  // shows.
		    	  try {
				     	if(editable.length()>2 || editable.length()==0){
				     		if(PublishedDealsManager.myadapterStore!=null){
				     			PublishedDealsManager.myadapterStore.getFilter().filter(editable);
				     			suggestionListView.setVisibility(View.VISIBLE);
				     		}
				     	}
				     	if(editable.length()<=2){
				     		suggestionListView.setVisibility(View.GONE);
				     	}
		    	  } catch(java.lang.OutOfMemoryError e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
				  } catch(Exception e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
				  }

		       
		      }

		      @Override
		      public void beforeTextChanged(CharSequence s, int start, int count,
		        int after) {
		      }
		     });
		// Picking a suggestion fills the merchant field.
		suggestionListView.setClickable(true);
			suggestionListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					try {
						// Rows are CategoryStorePageItem objects from the shared adapter. setText
						// fires the text watcher, which can show the list again, so the list is
						// hidden only after the text is set.
						CategoryStorePageItem item = (CategoryStorePageItem) parent.getItemAtPosition(position);
						couponmerchant.setText(item.getName());
						suggestionListView.setVisibility(View.GONE);
					} catch(java.lang.OutOfMemoryError e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					} catch(Exception e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					}
					
				}
				
			});
		
		printablecoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				try {
					// Printable mode shows the URL field and hides title and code. Hidden title
					// and code keep their text, and every field is still encoded and sent on
					// submit; unticking drops the URL, so the form is checked and sent as a code.
					if(isChecked)
					{
						couponcodeurl.setVisibility(View.VISIBLE);
						couponcode.setVisibility(View.GONE);
						coupontitle.setVisibility(View.GONE);
					}
					else
					{
						couponcodeurl.setText("");
						couponcodeurl.setVisibility(View.GONE);
						couponcode.setVisibility(View.VISIBLE);
						coupontitle.setVisibility(View.VISIBLE);
					}
				} catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}
			}
		});

		submitbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Runs on each Submit tap: rewrites title and code in place, checks one of two
				// field sets, and only when no error was found builds the request URL and starts
				// SubmitCoupon. The form stays open until SubmitCoupon gets a reply.
				try {
					String encodingScheme = "UTF-8";
					boolean formHasError = false;

					// Title and code are trimmed and passed through
					// InputValidator.getReplacedString, and the result is written back into the
					// fields, so the checks and the request both use the rewritten text and the
					// user sees it.
					try {
						//Below code is for 'Coupon Name'
						coupontitle.setText(InputValidator.getReplacedString(coupontitle.getText().toString().trim()));
						//Below code is for 'Coupon Code'
						couponcode.setText(InputValidator.getReplacedString(couponcode.getText().toString().trim()));

						// The branch depends on whether the URL field holds any text, which it
						// can only while the printable box is ticked. A URL of only spaces also
						// lands here and fails the empty check.
						if(couponcodeurl.length()>0){
							// printable image url
							if(couponcodeurl.getText().toString().trim().equals("") || couponmerchant.getText().toString().trim().equals("")){
								formHasError = true;
								validation_message_text.setVisibility(View.VISIBLE);
								validation_message_text.setText(R.string.validation_msg);
							  } else if (InputValidator.isFormCopuponURLError(couponcodeurl.getText().toString())==true) {
									formHasError = true;
									validation_message_text.setVisibility(View.VISIBLE);
									validation_message_text.setText("Please Enter Valid Code URL Code.");
							  } else {
								validation_message_text.setVisibility(View.GONE);
								validation_message_text.setText("");
							  }
						} else {
							// coupon code
							if(coupontitle.getText().toString().trim().equals("") || couponcode.getText().toString().trim().equals("") || couponmerchant.getText().toString().trim().equals("")){
								formHasError = true;
								validation_message_text.setVisibility(View.VISIBLE);
								validation_message_text.setText(R.string.validation_msg);
							 } else if (InputValidator.isFormFeildsHasError("title", coupontitle.getText().toString())==true) {
								formHasError = true;
								validation_message_text.setVisibility(View.VISIBLE);
								validation_message_text.setText("Please Enter Valid Offer.");
							 } else if (InputValidator.isFormFeildsHasError("code", couponcode.getText().toString())==true) {
								 formHasError = true;
								 validation_message_text.setVisibility(View.VISIBLE);
								 validation_message_text.setText("Please Enter Valid Coupon Code.");
							 } else {
								validation_message_text.setVisibility(View.GONE);
								validation_message_text.setText("");
							 }
						} 

						if(!formHasError)
						{
							//Below code is for 'Merchant'
							String encode_couponmerchant = URLEncoder.encode(""+ couponmerchant.getText().toString(), encodingScheme);
							//Below code is for 'Coupon Title'
							String encode_coupontitle = URLEncoder.encode(""+ coupontitle.getText().toString(), encodingScheme);
							//Below code is for 'Coupon Code'
							String encode_couponcode = URLEncoder.encode(""+ couponcode.getText().toString(), encodingScheme);
							//Below code is for 'Expiry Date'
							String encode_couponexpdate = URLEncoder.encode(""+ couponexpdate.getText().toString(), encodingScheme);
							//Below code is for 'Printable Url'
							String encode_couponcodeurl = URLEncoder.encode(""+ couponcodeurl.getText().toString(), encodingScheme);
							// Each value is form-encoded before joining, so merchant "A & B" is
							// sent as name=A+%26+B. Hidden fields are sent too, and an empty
							// expiry date or URL goes as an empty value, as in
							// code=X&title=Y&expdate=&name=Z&code_url=.
							String encode_url = PublishedDealsManager.SITE_SUBMIT_COUPON_URL +"?code=" + encode_couponcode 
									+ "&title=" + encode_coupontitle 
									+ "&expdate=" + encode_couponexpdate
									+ "&name=" + encode_couponmerchant
									+ "&code_url=" + encode_couponcodeurl;
							// Kept in the field because SubmitCoupon reads it from there, not from
							// execute arguments.
							submit_coupon_url = encode_url;
							// Connectivity is checked only after the form passes; offline, the
							// alert shows and the form stays open with its text.
							cd = new ConnectionDetector(getBaseContext());
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								new SubmitCoupon().execute();
							} else {
								showAlertDialog(HomeActionBarActivity.this,"No Internet Connection","Please check Internet connection.",false);
							}
						}
					} catch (UnsupportedEncodingException e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
						}
					}
				} catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}
			}
		});

		// Both focus and click open the picker: the first tap on the unfocused field gives it
		// focus, and later taps while it keeps focus arrive as clicks.
		couponexpdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		        	try {
			        	// showDialog builds the picker once through onCreateDialog and runs
			        	// onPrepareDialog before each showing.
			        	showDialog(DATE_DIALOG_ID);
		        	} catch(java.lang.OutOfMemoryError e) {
		    			if(PublishedDealsManager.APP_DEBUG){
		    				e.printStackTrace();
		    				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		    			}
		    		} catch(Exception e) {
		    			if(PublishedDealsManager.APP_DEBUG){
		    				e.printStackTrace();
		    				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		    			}
		    		}
		        }
		    }
		});
		
		couponexpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
	        		showDialog(DATE_DIALOG_ID);
	        	} catch(java.lang.OutOfMemoryError e) {
	    			if(PublishedDealsManager.APP_DEBUG){
	    				e.printStackTrace();
	    				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
	    			}
	    		} catch(Exception e) {
	    			if(PublishedDealsManager.APP_DEBUG){
	    				e.printStackTrace();
	    				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
	    			}
	    		}
	       }
	    });
		
		
		
		
		// Cancel clears every text field and closes the form; the printable box and validation
		// message are not reset, but the next open builds a new form anyway.
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
				//Clear all EditText Box and hide custom dialog
				couponmerchant.setText("");
				coupontitle.setText("");
				couponcode.setText("");
				couponcodeurl.setText("");
				couponexpdate.setText("");
				myDialog.dismiss();
				} catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}
			}
		});
	} catch(java.lang.OutOfMemoryError e) {
		if(PublishedDealsManager.APP_DEBUG){
			e.printStackTrace();
			AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		}
	} catch(Exception e) {
		if(PublishedDealsManager.APP_DEBUG){
			e.printStackTrace();
			AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		}
	}
	}


	/**
	 * Called when the user confirms a date. The picker's month counts from zero, so one is added,
	 * and month and day are padded to two digits. Example: selectedMonth 2 with selectedDay 7
	 * writes "-03-07" after the year; selectedMonth 11 with selectedDay 14 writes "-12-14".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			try {
				String add_zero_to_month = "";
				if(selectedMonth + 1 < 10) {
					add_zero_to_month = "0" + (selectedMonth + 1);
				} else {
					add_zero_to_month = ""+ (selectedMonth + 1);
				}
				
				String add_zero_to_day = "";
				if(selectedDay<10) {
					add_zero_to_day = "0" + selectedDay;
				} else {
					add_zero_to_day = ""+selectedDay;
				}
				
				couponexpdate.setText(new StringBuilder().append(selectedYear).append("-").append(add_zero_to_month)
						.append("-").append(add_zero_to_day));
			} catch(java.lang.OutOfMemoryError e) {
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
			} catch(Exception e) {
				if(PublishedDealsManager.APP_DEBUG){
					e.printStackTrace();
					AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
				}
			}
		}
	};

	/**
	 * Called for the first showDialog with an id; the id is not checked, so any id gets this date
	 * picker. It starts on today's date and overrides onDateChanged to keep the picker from going
	 * before that day.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) 
	{
		_date=new DatePickerDialog(this, datePickerListener, year, month,day)
		 {
			    @Override
			    public void onDateChanged(DatePicker view, int cyear,
			                                     int cmonthOfYear, int cdayOfMonth)
			    {
			    	try {
				    	// Blocking descendant focus stops the picker's inner fields from taking
				    	// focus, so the date changes through the picker controls and cannot be
				    	// typed.
				    	view.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
				    	// Each test sets the picker back to today: an earlier year, an earlier
				    	// month in this year, or an earlier day in this month and year. Example,
				    	// with today at month index 4, day 15 of the same year: month 4 day 10 is
				    	// reset, month 5 day 1 is kept.
				    	if((cyear < year))
				    	view.updateDate(year,month,day);

				    	if((cmonthOfYear < month) && (cyear==year))
				    	view.updateDate(year,month,day);

				    	if((cdayOfMonth < day)&&(cyear==year)&&(cmonthOfYear==month))
				    	view.updateDate(year,month,day);
			    	} catch(java.lang.OutOfMemoryError e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					} catch(Exception e) {
						if(PublishedDealsManager.APP_DEBUG){
							e.printStackTrace();
							AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
						}
					}
		    }
		};
		return _date;
	}

	/**
	 * Runs before every showing: today's date is read again and the picker reset to it, so a date
	 * from an earlier opening is not shown again and the floor in onDateChanged follows the
	 * current day.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		try {
		    super.onPrepareDialog(id, dialog);
		    cal = Calendar.getInstance();
		    day = cal.get(Calendar.DAY_OF_MONTH);
			month = cal.get(Calendar.MONTH);
			year = cal.get(Calendar.YEAR);
		    ((DatePickerDialog)dialog).updateDate(year, month, day);
		} catch(java.lang.OutOfMemoryError e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
		} catch(Exception e) {
			if(PublishedDealsManager.APP_DEBUG){
				e.printStackTrace();
				AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
			}
		}
	}


	/**
	 * Fetches submit_coupon_url in the background and shows the reply as a toast. The reply is
	 * kept in a field and doInBackground returns null. If the fetch fails, the reply stays "": a
	 * toast says so and the form stays open with its fields.
	 */
	private class SubmitCoupon extends AsyncTask<String, Void, String>{
		 /**
		  * Server reply; it starts empty and stays empty when the fetch fails, which onPostExecute
		  * treats as not submitted.
		  */
		 String submit_cop_responce = "";
		    @Override
		    protected void onPreExecute()
		    {
		    }
		    @Override
		    protected String doInBackground(String... params) 
		    {
		    	try
		    	{
		    		// Reads submit_coupon_url as the Submit listener set it before starting this
		    		// task.
		    		submit_cop_responce = LoadAppConfig.getStringContent(submit_coupon_url);
		    	} catch(java.lang.OutOfMemoryError e) {
		    		if(PublishedDealsManager.APP_DEBUG){
		    			e.printStackTrace();
		    			AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		    		}
		    	} catch(Exception e) {
		    		if(PublishedDealsManager.APP_DEBUG){
		    			e.printStackTrace();
		    			AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		    		}
		    	}
		        
		    	return null;
		    }

		    @Override
		    protected void onPostExecute(String result) 
		    {
		    	try {
			        	// The field is tested, not result, which doInBackground always returns as
			        	// null.
			        	if(submit_cop_responce.equals("")){
			        		Toast.makeText(getBaseContext(), "Coupon not submitted. Please check Internet connection and try again.", Toast.LENGTH_LONG).show();
			        		return;
			        	}
			        	// Any non-empty reply is shown as it came back, whatever it says.
			        	Toast.makeText(getBaseContext(), submit_cop_responce+"", Toast.LENGTH_LONG).show();
			        	// The form closes and clears whatever the site replied.
			        	submit_coupon_url = "";
		    	 		myDialog.dismiss();  
		    	 		//Clear all EditText Box
		    	 		couponmerchant.setText("");
		    			coupontitle.setText("");
		    			couponcode.setText("");
		    			couponcodeurl.setText("");
		    			couponexpdate.setText("");
			    } catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}
		    }
		}


	 /**
	  * Makes sure merchant names are loaded before the form opens: a progress dialog shows while
	  * the list loads in the background, then the form is built and the shared suggestion adapter
	  * attached to it.
	  */
	 private class MyAsyncTaskShowSuggestion extends AsyncTask<Void, Void, Void> 
	 {
	        /**
	         * Built when the task is constructed, on the static activity context, and dismissed in
	         * onPostExecute.
	         */
	        private final ProgressDialog dialogSubmitCoupon = new ProgressDialog(HomeActionBarActivityContext);
	        @Override
	        protected Void doInBackground(Void... params) 
	        {
	        	try {
		        	// Loads only when the list is null or empty; a filled list from an earlier
		        	// load is reused as it stands.
		        	if(CategoryStorePageFunctionsModel.SuggestionMerchantItems != null) {
		        		if(CategoryStorePageFunctionsModel.SuggestionMerchantItems.size() ==0){
		        			CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
		        		}
		        	} else {
		        		CategoryStorePageFunctionsModel.CategoryStoreLoadModel();
		        	}
	        	} catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}
	           return null;
	        }
	        @Override
	        protected void onPreExecute() 
	        {
	        	try {
			    	dialogSubmitCoupon.setMessage("Loading submit coupon form...");
			    	// Not cancellable, so the user waits until onPostExecute dismisses it.
			    	dialogSubmitCoupon.setCancelable(false);
			        dialogSubmitCoupon.show();

	        	} catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}

	        }
	        @Override
	        protected void onPostExecute(Void result) 
	        {
	        	try {
	        		
	        		// The progress dialog is dismissed first and the form is then built, whether
	        		// or not the load succeeded.
	        		if (dialogSubmitCoupon.isShowing()) {
	        			dialogSubmitCoupon.dismiss();
	        		}
	        		callSubmitCouponDialog();
	        		
	        		/*
	        		 * auto complete adapter for the merchant field
	        		 */
	        		if(PublishedDealsManager.myadapterStore==null && CategoryStorePageFunctionsModel.SuggestionMerchantItems != null){
	        			// Created once the merchant names loaded and kept in
	        			// PublishedDealsManager, holding the SuggestionMerchantItems list it was
	        			// given at that point.
	        			PublishedDealsManager.myadapterStore = new StoreSuggestionAdapter(getBaseContext(),R.layout.suggetion_list_layout,CategoryStorePageFunctionsModel.SuggestionMerchantItems);    			
	        		}
	        		
	        
	        		// suggestionListView comes from callSubmitCouponDialog above; if that call
	        		// failed, this throws and is only logged.
	        		suggestionListView.setAdapter(PublishedDealsManager.myadapterStore);
		        // Each new form's list reuses the one shared adapter; notifying it redraws that
		        // list with the adapter's current items.
		        PublishedDealsManager.myadapterStore.notifyDataSetChanged();
				} catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}
			}
	    }
	 /* used by the refresh action */
	 private class SyncData extends AsyncTask<String, Void, String> {
	        /**
	         * All refresh work happens here on the UI thread; doInBackground only returns null and
	         * onPostExecute is empty. Offline, only APP_REFRESH is set.
	         */
	        @Override
	        protected void onPreExecute() {
	        	try {
		        	PublishedDealsManager.APP_REFRESH = true;
		        	cd = new ConnectionDetector(getApplicationContext());
					isInternetPresent = cd.isConnectingToInternet();
					
					if (isInternetPresent) {
						PublishedDealsManager.cancelLoadingImagesOfAllApplication();
						
						// Tab pages drop all cached coupon data, merchant and search pages drop
						// only result data, and any other page keeps its memory.
						if(PublishedDealsManager.PAGE.equals("NEW_COUPONS") || PublishedDealsManager.PAGE.equals("POPULAR_COUPONS") 
								|| PublishedDealsManager.PAGE.equals("PRINTABLE_COUPONS") || PublishedDealsManager.PAGE.equals("EXPIRING_TODAY_COUPONS")
								|| PublishedDealsManager.PAGE.equals("EXCLUSIVE_COUPONS")) {
							PublishedDealsManager.clearAllMemory();
						} else if (PublishedDealsManager.PAGE.equals("ALL_MERCHANT") || PublishedDealsManager.PAGE.equals("SEARCH")){
							PublishedDealsManager.clearResultMemory();
						}
					
						// APP_REFRESH was set at the top, so this block runs whenever the device
						// is online. Setting the pager to its own current item and notifying the
						// shared tab adapter asks the tabs to redraw; on the merchant page
						// selectItem(1) adds a fresh merchant fragment on top.
						if (PublishedDealsManager.APP_REFRESH){
							PageSlidingTabStripFragment.viewPager.setCurrentItem(PageSlidingTabStripFragment.viewPager.getCurrentItem());
							PageSlidingTabStripFragment.mAdapter.notifyDataSetChanged();
							
							// when page is all merchant
							if(PublishedDealsManager.PAGE.equals("ALL_MERCHANT")){
								selectItem(1);
							}
						}
					}
	        	} catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}
	        }
	        @Override
	        protected String doInBackground(String... params) {
	        	try {
		            try {
		                Thread.sleep(0);
		                return null;
		            } catch (InterruptedException e) {
		            	if(PublishedDealsManager.APP_DEBUG){
		        			e.printStackTrace();
		        			AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
		        		}
		            }
	        	} catch(java.lang.OutOfMemoryError e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				} catch(Exception e) {
					if(PublishedDealsManager.APP_DEBUG){
						e.printStackTrace();
						AppLogFileWriter.writeToFile(android.util.Log.getStackTraceString(e));
					}
				}
	            return null;
	        }
	        @Override
	        protected void onPostExecute(String result) {
	        }
	    }
}
