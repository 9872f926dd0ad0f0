/*
 * Covers start-up: the launch to home with settings read from the local server and the first page
 * of New coupons. It also covers a config missing one tag, and the no-connection dialog that
 * closes MainActivity without going on.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.parser.CategoryStorePageFunctionsModel;
import com.zenbelia.edealinfoinc.setup.LoadAppConfig;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppRunner {

	@Test
	public void startUpOpensHomeWithTheFirstNewCoupons() {
		HomeActionBarActivity home = AppRunner.launchHome();
		assertFalse(home.isFinishing());
		assertEquals("http://localhost:8765", PublishedDealsManager.SITE_URL);
		// The first load fills exactly one page, and all eight merchants are loaded at start.
		assertEquals(PublishedDealsManager.COUPONS_PER_LOAD, DealsFragment.adapterUse.getCount());
		// the feed's newest coupon first
		assertEquals("Sleeping bags 2 for 1", AppRunner.shownRows(R.id.mytextview).get(0));
		assertEquals(8, CategoryStorePageFunctionsModel.MerchantItems.size());
	}

	@Test
	public void aConfigWithoutOneOfItsTagsStillSetsTheOthers() throws Exception {
		String config = LoadAppConfig.getStringContent("http://localhost:8765/config.xml");
		// The regex removes the whole site_currency element. SITE_SUBMIT_COUPON_URL is blanked
		// first, so the assertions show the config set it again while the currency stayed empty.
		serve("/config.xml", config.replaceAll("<site_currency>.*</site_currency>", ""));
		PublishedDealsManager.SITE_SUBMIT_COUPON_URL = "";
		AppRunner.launchHome();
		assertEquals("", PublishedDealsManager.SITE_CURRENCY);
		assertEquals("http://localhost:8765/submit", PublishedDealsManager.SITE_SUBMIT_COUPON_URL);
		assertEquals(PublishedDealsManager.COUPONS_PER_LOAD, DealsFragment.adapterUse.getCount());
	}

	@Test
	public void withoutAConnectionOkClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes MainActivity show the dialog. OK finishes it, and idle runs
		// the click's posted work; no other activity is started.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
