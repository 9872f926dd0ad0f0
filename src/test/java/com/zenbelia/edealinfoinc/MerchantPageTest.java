/*
 * Opens the Acme Shoes merchant page by clicking the logo on the Boots 40% off coupon in the home
 * tabs. It then checks the page's toast, search part, logo, header, filter buttons and row order
 * with expired coupons last, and that Back and Up both finish the page and lead home. The class
 * installs AppRunner's NavigateUp shadow, and page always holds the most recently started deals
 * activity.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRunner.NavigateUp.class)
public class MerchantPageTest extends AppRunner {
	DealsFragmentContainerActivity page;

	@Before
	public void setUp() throws Exception {
		AppRunner.launchHome();
		openAcmeShoes();
	}

	void openAcmeShoes() {
		// The row is found by title because the New tab's order decides where Boots lands; if it
		// is missing, indexOf gives -1 and getView fails.
		int boots = AppRunner.shownRows(R.id.mytextview).indexOf("Boots 40% off");
		// The click goes to the image view, not the row; that is what opens the merchant page.
		DealsFragment.adapterUse.getView(boots, null, null).findViewById(R.id.myimgview).performClick();
		page = AppRunner.startNext(DealsFragmentContainerActivity.class);
		AppRunner.waitForLoad();
	}

	int visibility(int id) {
		return page.findViewById(id).getVisibility();
	}

	@Test
	public void theLogoOpensTheMerchantPageWithItsCouponsByTabAndExpiredOnesLast() {
		assertEquals("Coupons for Acme Shoes", ShadowToast.getTextOfLatestToast());
		// The space in the merchant name is encoded as + in the query part.
		assertEquals("merchantname=Acme+Shoes", PublishedDealsManager.COUPONS_SEARCH_URL_PART);
		assertEquals(View.VISIBLE, visibility(R.id.individual_merchant_logo));
		assertNotNull(((ImageView) page.findViewById(R.id.individual_merchant_logo)).getDrawable());
		assertEquals("5 coupons for \"Acme Shoes\"", ((TextView) page.findViewById(R.id.display_todays_date)).getText().toString());
		assertEquals(View.VISIBLE, visibility(R.id.button_all));
		assertEquals(View.VISIBLE, visibility(R.id.button_codes));
		assertEquals(View.VISIBLE, visibility(R.id.button_offers));

		List<String> all = AppRunner.shownRows(R.id.mytextview);
		assertEquals(Arrays.asList("Boots 40% off", "Running socks 5 for 4", "Kids' shoes half price", "20% off all sneakers *",
				"Summer sandals 10% off"), all);
		// Row 4, the last, is the only expired coupon: its section header is visible and row 3's
		// is gone, so the header appears once, where expired coupons begin.
		View expired = DealsFragment.adapterUse.getView(4, null, null);
		assertEquals("Expired Coupons", ((TextView) expired.findViewById(R.id.mypageby)).getText().toString());
		assertEquals(View.VISIBLE, expired.findViewById(R.id.mypageby).getVisibility());
		assertEquals(View.GONE, DealsFragment.adapterUse.getView(3, null, null).findViewById(R.id.mypageby).getVisibility());

		// Codes keeps the four rows with a Show Code button, and Offers keeps the single coupon
		// without a code.
		page.findViewById(R.id.button_codes).performClick();
		AppRunner.settle();
		assertEquals(Arrays.asList("Show Code", "Show Code", "Show Code", "Show Code"), AppRunner.shownRows(R.id.mytextviewprice));

		page.findViewById(R.id.button_offers).performClick();
		AppRunner.settle();
		assertEquals(Arrays.asList("Running socks 5 for 4"), AppRunner.shownRows(R.id.mytextview));
	}

	@Test
	public void backAndUpReturnHome() {
		// Back finishes the page; the home activity started next reloads New with its newest
		// coupon first.
		page.onBackPressed();
		assertTrue(page.isFinishing());
		AppRunner.startNext(HomeActionBarActivity.class);
		AppRunner.waitForLoad();
		assertEquals("Sleeping bags 2 for 1", AppRunner.shownRows(R.id.mytextview).get(0));

		openAcmeShoes();
		// Up through the home menu item also finishes the page and leaves the home screen on New.
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());
		AppRunner.startNext(HomeActionBarActivity.class);
		AppRunner.waitForLoad();
		assertEquals("NEW_COUPONS", PublishedDealsManager.PAGE);
	}
}
