/*
 * Robolectric tests of the home screen's navigation drawer. They cover opening and closing it from
 * the home button, the merchant list with type-to-filter search and tapping into a merchant's
 * deals, the entry that starts an outside view intent, and the Back chain from merchant list to
 * tabs to a quit dialog. Each test starts from a launched home activity in home, with drawer
 * pointing at its slider list. Helpers click drawer rows, read the last added fragment's view and
 * step the drawer's slide frame by frame.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.navdrawer.PageSlidingTabStripFragment;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppRunner {
	/**
	 * Tests that relaunch or recreate the activity reassign both fields, so helpers always read
	 * the current screen.
	 */
	HomeActionBarActivity home;
	ListView drawer;

	@Before
	public void setUp() throws Exception {
		home = AppRunner.launchHome();
		drawer = (ListView) home.findViewById(R.id.list_slidermenu);
	}

	/**
	 * performItemClick needs a row view, so one is built from the adapter, and the position
	 * doubles as the id. Position 1 is the merchant list and 2 the outside link, as the tests use
	 * them. settle runs before any assert reads the result.
	 */
	void selectEntry(int position) {
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		AppRunner.settle();
	}

	/**
	 * Relies on the merchant list being the newest fragment the manager holds; with no fragment,
	 * index size-1 is -1 and get throws.
	 */
	View merchantList() {
		List<Fragment> shown = home.getSupportFragmentManager().getFragments();
		return shown.get(shown.size() - 1).getView();
	}

	/** The drawer slides as the screen is drawn, frame by frame. */
	void drawFrames(DrawerLayout layout) {
		// Forty 16 ms steps give 640 ms of looper time, and computeScroll after each step moves
		// the drawer's scroller, so isDrawerOpen reports the finished slide.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			layout.computeScroll();
		}
	}

	/**
	 * Setting the text applies the filter; after settle the list is looked up again and row 0 is
	 * clicked, so the filter must leave the wanted merchant first.
	 */
	void tapMerchant(String filter) {
		((EditText) merchantList().findViewById(R.id.inputSearchStore)).setText(filter);
		AppRunner.settle();
		ListView stores = (ListView) merchantList().findViewById(R.id.storeListView);
		stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
	}

	ListView stores() {
		return (ListView) merchantList().findViewById(R.id.storeListView);
	}

	@Test
	public void aMerchantListTheSiteFailedIsLoadedOnTheNextVisit() {
		// Starts with the merchant names unavailable. After the context registered for the
		// merchants feed is removed, the second visit must load all eight merchants, so the
		// earlier failure is not kept.
		home = launchHomeWithoutMerchantNames();
		drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		selectEntry(1);
		// The loading dialog must be closed even though the first load failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.removeContext("/feeds/merchants.xml");
		home.onBackPressed();
		AppRunner.settle();
		selectEntry(1);
		assertEquals(8, stores().getAdapter().getCount());
	}

	@Test
	public void aMerchantListLoadingWhileTheScreenIsRecreatedShowsOnTheNewOne() {
		// Clearing the static adapterStore makes the list load again instead of reusing a kept
		// adapter.
		MerchantFragment.adapterStore = null;
		ActivityController<HomeActionBarActivity> screen = Robolectric.buildActivity(HomeActionBarActivity.class).setup();
		AppRunner.waitForLoad();
		home = screen.get();
		drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		// the list's load is held until the screen was recreated
		List<Runnable> held = new ArrayList<Runnable>();
		// Paused async tasks are queued in held instead of run, so the load outlives the first
		// activity. After recreate the counted executor is restored and the held tasks run; their
		// result must land in the new activity's list.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		selectEntry(1);
		home = screen.recreate().get();
		ShadowPausedAsyncTask.overrideExecutor(AppRunner.counted);
		held.forEach(AppRunner.counted::execute);
		AppRunner.settle();
		assertEquals(8, stores().getAdapter().getCount());
	}

	@Test
	public void merchantListNarrowsAsYouTypeAndOpensAMerchant() {
		selectEntry(1);
		assertEquals("All Merchants", ((TextView) merchantList().findViewById(R.id.display_messages_with_todaysdate)).getText().toString());
		ListView stores = (ListView) merchantList().findViewById(R.id.storeListView);
		assertEquals(8, stores.getAdapter().getCount());

		// "CO" leaves two of the eight merchants with Bed & Bath Corner in row 0, so that is the
		// merchant opened and named in the toast.
		tapMerchant("CO");
		assertEquals(2, stores.getAdapter().getCount());
		assertEquals("Coupons for Bed & Bath Corner", ShadowToast.getTextOfLatestToast());
		DealsFragmentContainerActivity page = AppRunner.startNext(DealsFragmentContainerActivity.class);
		AppRunner.waitForLoad();
		assertEquals("Bed & Bath Corner", PublishedDealsManager.COUPONS_SEARCH_KEYWORD);
		assertEquals("Bath mats from $9", AppRunner.shownRows(R.id.mytextview).get(0));
		page.finish();

		// Lower-case "bolt" still finds Bolt Bikes; that merchant has no recent coupons, so the
		// deals page shows the not-found message.
		tapMerchant("bolt");
		page = AppRunner.startNext(DealsFragmentContainerActivity.class);
		AppRunner.waitForLoad();
		assertEquals("No recent coupons for \"Bolt Bikes\" found.", ((TextView) page.findViewById(R.id.matchNotFoundTextView)).getText().toString());
	}

	@Test
	public void homeButtonToggleStorePageAndBack() {
		DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		// The home menu item toggles the drawer, and frames are drawn after each click because the
		// open state only changes once the slide completes.
		shadowOf(home).clickMenuItem(android.R.id.home);
		drawFrames(layout);
		assertTrue(layout.isDrawerOpen(drawer));
		shadowOf(home).clickMenuItem(android.R.id.home);
		drawFrames(layout);
		assertFalse(layout.isDrawerOpen(drawer));

		selectEntry(2);
		// Entry 2 starts an ACTION_VIEW intent for a store details page instead of showing a
		// fragment.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));

		// Back on the merchant list returns to the tabs
		selectEntry(1);
		home.onBackPressed();
		AppRunner.settle();
		// Back from the merchant list puts PAGE back to NEW_COUPONS and makes the tab strip the
		// newest fragment.
		assertEquals("NEW_COUPONS", PublishedDealsManager.PAGE);
		List<Fragment> shown = home.getSupportFragmentManager().getFragments();
		assertTrue(shown.get(shown.size() - 1) instanceof PageSlidingTabStripFragment);

		// Back on New asks to quit
		home.onBackPressed();
		// The negative button only closes the dialog and the activity stays. A second Back
		// confirmed with the positive button finishes it and leaves publishedCouponsMap null.
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(quit).getTitle().toString());
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.settle();
		assertFalse(quit.isShowing());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.settle();
		assertTrue(home.isFinishing());
		assertNull(PublishedDealsManager.publishedCouponsMap);
	}
}
