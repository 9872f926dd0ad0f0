/*
 * Drives the deals grid's pull-to-refresh. Pulling up appends the next batch until all 22 New
 * coupons show, and pulling down checks the site and drops kept pages when its refresh time or
 * date has moved. The refresh action reloads outright. Here pull's true flag is a pull from the
 * end and false a pull from the start.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.setup.LoadAppConfig;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import android.widget.Spinner;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PagingTest extends AppRunner {
	HomeActionBarActivity home;
	PullToRefreshGridView grid;

	@Before
	public void setUp() throws Exception {
		home = AppRunner.launchHome();
		grid = (PullToRefreshGridView) home.findViewById(R.id.my_listview_dealsby);
	}


	@Test
	public void pullUpLoadsTheNextCouponsUntilAllAreLoaded() throws Exception {
		// BOTH allows pulls in either direction while more pages remain.
		assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());
		AppRunner.pull(home, true);
		AppRunner.settle();
		AppRunner.pull(home, true);
		AppRunner.settle();
		List<String> rows = AppRunner.shownRows(R.id.mytextview);
		// Three loads give 10 + 10 + 2 = 22 rows, all distinct, so no page was appended twice. The
		// mode then narrows to PULL_FROM_START because nothing is left to load.
		assertEquals(22, rows.size());
		assertEquals(22, new HashSet<String>(rows).size());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, grid.getMode());
		// nothing more to load
		AppRunner.pull(home, true);
		AppRunner.settle();
		assertEquals(22, DealsFragment.adapterUse.getCount());
	}

	@Test
	public void aSortAfterAPullUpTheSiteFailedShowsItsProgress() throws Exception {
		// Both the date check and the feed fail during the pull up. Once they are restored, a sort
		// must still show one more progress dialog and load merchant order.
		down("/todays_date");
		down("/feeds/new.xml");
		AppRunner.pull(home, true);
		AppRunner.settle();
		server.removeContext("/todays_date");
		server.removeContext("/feeds/new.xml");
		int shown = ShadowDialog.getShownDialogs().size();
		((Spinner) home.findViewById(R.id.spinner)).setSelection(1);
		AppRunner.settle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Boots 40% off", AppRunner.shownRows(R.id.mytextview).get(0));
	}

	@Test
	public void pullDownAndRefreshReloadWhenTheSiteChanged() throws Exception {
		AppRunner.pull(home, true);
		AppRunner.settle();
		// the first check adopts the site's refresh time, newer than none: the cache is dropped
		AppRunner.pull(home, false);
		AppRunner.settle();
		// Only the first page of 10 remains after the kept pages are dropped.
		assertEquals(10, DealsFragment.adapterUse.getCount());
		int refreshTime = PublishedDealsManager.COUPONPAGE_REFRESH_TIME;
		assertNotEquals(0, refreshTime);

		// a coupon submitted moments later is within the page refresh time: the cache stays
		LoadAppConfig.getStringContent(PublishedDealsManager.SITE_SUBMIT_COUPON_URL
				+ "?code=NEW1&title=Fresh+deal&expdate=2099-01-01&name=Acme+Shoes&code_url=");
		// The submitted coupon is on the site, but a pull down moments later keeps the 20 rows and
		// the old first row because the stored refresh time has not passed.
		AppRunner.pull(home, true);
		AppRunner.settle();
		AppRunner.pull(home, false);
		AppRunner.settle();
		assertEquals(20, DealsFragment.adapterUse.getCount());
		assertEquals("Sleeping bags 2 for 1", AppRunner.shownRows(R.id.mytextview).get(0));

		// the refresh action reloads the page
		shadowOf(home).clickMenuItem(R.id.action_refresh);
		AppRunner.waitForLoad();
		// The reload falls back to one page of 10, with the newly submitted coupon first.
		assertEquals(10, DealsFragment.adapterUse.getCount());
		assertEquals("Fresh deal", AppRunner.shownRows(R.id.mytextview).get(0));

		// a new site date drops the cache too
		AppRunner.pull(home, true);
		AppRunner.settle();
		// An old SITE_TODAYS_DATE makes the next pull down see a changed date; the value is
		// replaced by the site's.
		PublishedDealsManager.SITE_TODAYS_DATE = "2000-01-01";
		AppRunner.pull(home, false);
		AppRunner.settle();
		assertEquals(10, DealsFragment.adapterUse.getCount());
		assertNotEquals("2000-01-01", PublishedDealsManager.SITE_TODAYS_DATE);
	}
}
