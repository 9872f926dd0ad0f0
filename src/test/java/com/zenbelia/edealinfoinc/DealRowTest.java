/*
 * Checks the deal rows of the home screen's first tab against what the test server sends. Show
 * Code copies the code, shows it in place and opens the deal, and an offer opens its link. A
 * reused row resets its logo area, and the name of a merchant without a logo opens that merchant's
 * coupon page. Each test starts from a fresh launchHome, and rows are found by their title text
 * rather than by fixed positions.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealRowTest extends AppRunner {
	HomeActionBarActivity home;

	@Before
	public void setUp() throws Exception {
		home = AppRunner.launchHome();
	}

	View row(String title) {
		// indexOf gives -1 for a title not shown, which makes the adapter call fail instead of
		// picking another row.
		int position = AppRunner.shownRows(R.id.mytextview).indexOf(title);
		return DealsFragment.adapterUse.getView(position, null, null);
	}

	String openedLink() {
		// Each call takes one started activity off the queue; a click that opened nothing leaves
		// none, and this throws.
		Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		return browse.getDataString();
	}

	@Test
	public void showCodeCopiesAndShowsTheCodeThenOpensTheDeal() {
		TextView code = (TextView) row("Boots 40% off").findViewById(R.id.mytextviewprice);
		assertEquals("Show Code", code.getText().toString());
		code.performClick();
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("BOOTS40", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("\"BOOTS40\" code is copied to clipboard.", ShadowToast.getTextOfLatestToast());
		// When shown, the code is padded with a non-breaking space on each side.
		assertEquals("\u00a0BOOTS40\u00a0", code.getText().toString());
		assertEquals("https://acme.example/boots", openedLink());
		// the row keeps showing the code
		assertEquals("\u00a0BOOTS40\u00a0", ((TextView) row("Boots 40% off").findViewById(R.id.mytextviewprice)).getText().toString());

		// a link on the site gets its address in front
		row("10% off fresh fruit *").findViewById(R.id.mytextviewprice).performClick();
		assertEquals("http://localhost:8765/cgi-bin/go.cgi?c=117", openedLink());
	}

	@Test
	public void anOfferOpensItsLink() {
		TextView offer = (TextView) row("Bookmarks free with any order").findViewById(R.id.mytextviewprice);
		assertEquals("Click to activate offer", offer.getText().toString());
		offer.performClick();
		assertEquals("https://books.example/bookmarks", openedLink());
	}

	@Test
	public void aRowReusedForADealWithoutItsLogoYetShowsThePlaceholder() {
		View reused = row("Sleeping bags 2 for 1");
		int position = AppRunner.shownRows(R.id.mytextview).indexOf("Boots 40% off");
		// The logo of one deal is unloaded, then its row is built in a view that held another
		// deal, to check that getView resets the logo area instead of keeping the reused row's
		// state.
		PublishedDealsManager.getPublishedSingleCoupon(PublishedDealsManager.getLoadedCouponSeqNoByPage(position)).unLoadImage();
		DealsFragment.adapterUse.getView(position, reused, null);
		// The placeholder image shows while the merchant-name text, used when a deal has no logo,
		// stays hidden.
		assertEquals(View.VISIBLE, reused.findViewById(R.id.myimgview).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.merchantnamefornagif).getVisibility());
	}

	@Test
	public void theNameOfAMerchantWithoutLogoOpensItsCoupons() {
		TextView name = (TextView) row("Sleeping bags 2 for 1").findViewById(R.id.merchantnamefornagif);
		assertEquals("Fjord Outdoor", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());
		// The click sets the merchant search to the name with its space encoded as a plus, and
		// shows a toast.
		name.performClick();
		assertEquals("Coupons for Fjord Outdoor", ShadowToast.getTextOfLatestToast());
		assertEquals("merchantname=Fjord+Outdoor", PublishedDealsManager.COUPONS_SEARCH_URL_PART);
		// a merchant without a logo is shown by name on its page
		DealsFragmentContainerActivity page = AppRunner.startNext(DealsFragmentContainerActivity.class);
		AppRunner.waitForLoad();
		TextView pageName = (TextView) page.findViewById(R.id.individual_merchantnamefornagif);
		assertEquals(View.VISIBLE, pageName.getVisibility());
		assertEquals("Fjord Outdoor", pageName.getText().toString());
	}
}
