/*
 * Checks the home screen against fixed feeds: three drawer entries, five tab titles, the New
 * header count and today's date, and each tab's first row and row count. It also covers a feed
 * without empty event tags, and the sort spinner switching between merchant order and recency.
 * Tabs are driven through the static viewPager, and results are read back from
 * PublishedDealsManager.PAGE and the rendered rows.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.navdrawer.PageSlidingTabStripFragment;
import com.zenbelia.edealinfoinc.setup.LoadAppConfig;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends AppRunner {
	HomeActionBarActivity home;

	@Before
	public void setUp() throws Exception {
		home = AppRunner.launchHome();
	}

	@Test
	public void homeHasThreeDrawerEntriesAndFiveTabsEachShowingItsOwnList() {
		ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
		assertEquals(3, drawer.getAdapter().getCount());
		View merchants = drawer.getAdapter().getView(1, null, drawer);
		assertEquals("All Merchants", ((TextView) merchants.findViewById(R.id.title)).getText().toString());
		// The merchant entry's counter is the fixed text 10000+, not the eight merchants actually
		// loaded.
		assertEquals("10000+", ((TextView) merchants.findViewById(R.id.counter)).getText().toString());

		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
			titles.add(PageSlidingTabStripFragment.mAdapter.getPageTitle(i).toString());
		assertEquals(Arrays.asList("New", "Popular", "Printable", "Today's Expiring", "Exclusive"), titles);

		TextView header = (TextView) home.findViewById(R.id.display_messages_with_todaysdate);
		assertEquals("New Coupons (22)", header.getText().toString());
		assertEquals(LocalDate.now().toString(), ((TextView) home.findViewById(R.id.display_todays_date)).getText().toString());

		// Rows follow the visit order of tabs 1 to 4 and then 0, because the loop passes tab % 5:
		// step 5 returns to New and checks that it reloads its own list. The third column is the
		// row count; New, for example, shows 10 of the 22 its header counts.
		String[][] expected = { { "POPULAR_COUPONS", "$5 off a $50 basket", "10" }, { "PRINTABLE_COUPONS", "Sleeping bags 2 for 1", "5" },
				{ "EXPIRING_TODAY_COUPONS", "10% off fresh fruit *", "4" }, { "EXCLUSIVE_COUPONS", "Boots 40% off", "5" },
				{ "NEW_COUPONS", "Sleeping bags 2 for 1", "10" } };
		for (int tab = 1; tab <= 5; tab++) {
			PageSlidingTabStripFragment.viewPager.setCurrentItem(tab % 5);
			AppRunner.waitForLoad();
			assertEquals(expected[tab - 1][0], PublishedDealsManager.PAGE);
			List<String> rows = AppRunner.shownRows(R.id.mytextview);
			assertEquals(expected[tab - 1][1], rows.get(0));
			assertEquals(Integer.parseInt(expected[tab - 1][2]), rows.size());
		}
	}

	@Test
	public void couponsWithoutAnEmptyTagAreShownToo() throws Exception {
		// Fetches the exclusive feed from the local server, strips its empty event element and
		// serves the result at the same path, so the Exclusive tab at index 4 must parse coupons
		// without that tag.
		String feed = LoadAppConfig.getStringContent("http://localhost:8765/feeds/exclusive.xml");
		serve("/feeds/exclusive.xml", feed.replace("<event></event>", ""));
		PageSlidingTabStripFragment.viewPager.setCurrentItem(4);
		AppRunner.waitForLoad();
		assertEquals("Boots 40% off", AppRunner.shownRows(R.id.mytextview).get(0));
		// Returning to New and waiting lets that tab's load finish before the test ends.
		PageSlidingTabStripFragment.viewPager.setCurrentItem(0);
		AppRunner.waitForLoad();
	}

	@Test
	public void sortByMerchantReloadsTheTabInMerchantOrderAndBack() {
		Spinner sort = (Spinner) home.findViewById(R.id.spinner);
		// Position 1 reloads the current tab in merchant order; position 0 then restores recency
		// order and sets SORTBY to SORTBY_RECENT.
		sort.setSelection(1);
		AppRunner.settle();
		List<String> byMerchant = AppRunner.shownRows(R.id.mytextview);
		// Acme Shoes' coupons, newest first, then Bed & Bath Corner's
		assertEquals(Arrays.asList("Boots 40% off", "Running socks 5 for 4", "Kids' shoes half price", "20% off all sneakers *",
				"Bath mats from $9"), byMerchant.subList(0, 5));

		sort.setSelection(0);
		AppRunner.settle();
		assertEquals("Sleeping bags 2 for 1", AppRunner.shownRows(R.id.mytextview).get(0));
		assertTrue(PublishedDealsManager.SORTBY.equals("SORTBY_RECENT"));
	}
}
