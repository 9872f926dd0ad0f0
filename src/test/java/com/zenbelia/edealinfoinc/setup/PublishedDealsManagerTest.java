/*
 * Exercises PublishedDealsManager's static state under Robolectric: deals stored under the same
 * sequence number on different pages stay apart, per-page counts follow the selected tab, a sort
 * change empties what was loaded, and the refresh time reads as a number or zero.
 */
package com.zenbelia.edealinfoinc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenbelia.edealinfoinc.parser.SingleDeal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublishedDealsManagerTest {

	@Test
	public void homeAndResultDealsAreKeptApartAndEachPageCountsItsOwnSequence() {
		// Both resets run first because the state is static and would otherwise carry over from
		// other tests.
		PublishedDealsManager.destroyAllMemory();
		PublishedDealsManager.clearAllMemory();
		SingleDeal home = new SingleDeal(), result = new SingleDeal();
		PublishedDealsManager.setPage("POPULAR_COUPONS");
		PublishedDealsManager.setPublishedSingleCoupon(7, home);
		// The sequence lists are appended directly, so the counts asserted below rest on these
		// adds.
		PublishedDealsManager.publishedByPopularSequence.add(7);
		PublishedDealsManager.setPage("SEARCH");
		PublishedDealsManager.setPublishedSingleCoupon(7, result);
		PublishedDealsManager.publishedByCodeSequence.add(7);
		assertSame(result, PublishedDealsManager.getPublishedSingleCoupon(7));
		// On SEARCH the count reads 0 until the tabs are switched to Code, after which it counts
		// the one code sequence added above.
		assertEquals(0, PublishedDealsManager.getTotalLoadedCouponsByPage());
		PublishedDealsManager.COUPONS_ALL_TAB_SELECTED = "NO";
		PublishedDealsManager.COUPONS_CODE_TAB_SELECTED = "YES";
		assertEquals(1, PublishedDealsManager.getTotalLoadedCouponsByPage());
		PublishedDealsManager.setPage("POPULAR_COUPONS");
		// Index 0 of the popular sequence gives 7, which on this page maps to the home deal rather
		// than the result deal.
		assertSame(home, PublishedDealsManager.getPublishedSingleCoupon(PublishedDealsManager.getLoadedCouponSeqNoByPage(0)));

		// a new sort order makes the tabs read their feeds again
		PublishedDealsManager.setSoryBy("SORTBY_MERCHANT");
		assertTrue(PublishedDealsManager.APP_SORTBY_SPINNER_CHANGE);
		assertEquals(0, PublishedDealsManager.getTotalLoadedCouponsByPage());
		assertNull(PublishedDealsManager.getPublishedSingleCoupon(7));

		// a new merchant page opens on All
		PublishedDealsManager.clearResultMemory();
		assertEquals("YES", PublishedDealsManager.COUPONS_ALL_TAB_SELECTED);
		assertEquals("NO", PublishedDealsManager.COUPONS_CODE_TAB_SELECTED);
	}

	@Test
	public void pageRefreshTimeIsZeroUnlessANumber() {
		PublishedDealsManager.SITE_SITE_REFRESH_TIME = "300";
		assertEquals(300, PublishedDealsManager.getPageRefrshTime());
		// An empty string gives 0 rather than throwing.
		PublishedDealsManager.SITE_SITE_REFRESH_TIME = "";
		assertEquals(0, PublishedDealsManager.getPageRefrshTime());
	}
}
