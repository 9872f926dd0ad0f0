package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.actionbar.SearchResultsActivity;
import com.zenbelia.edealinfoinc.actionbar.SearchSuggestionsProvider;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppRunner {

	@Before
	public void setUp() throws Exception {
		AppRunner.launchHome();
	}

	Cursor suggest(String typed) {
		Robolectric.setupContentProvider(SearchSuggestionsProvider.class, SearchSuggestionsProvider.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		return resolver.query(Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
				null, " ?", new String[] { typed }, null);
	}

	@Test
	public void aQueryOpensTheMerchantsCouponsAndAPickedSuggestionSearchesIt() {
		// the search view hands the typed query to the searchable activity
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "acme");
		ActivityController<SearchResultsActivity> results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup();
		AppRunner.waitForLoad();
		assertEquals("Coupons for acme", ShadowToast.getTextOfLatestToast());
		assertEquals("merchantname=acme", PublishedDealsManager.COUPONS_SEARCH_URL_PART);
		assertEquals("Boots 40% off", AppRunner.shownRows(R.id.mytextview).get(0));
		assertEquals("5 coupons for \"acme\"", ((TextView) results.get().findViewById(R.id.display_todays_date)).getText().toString());

		Cursor picked = suggest("bath");
		assertTrue(picked.moveToFirst());
		assertEquals(Intent.ACTION_SEARCH, picked.getString(picked.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)));
		String name = picked.getString(picked.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		picked.close();
		results.newIntent(new Intent(Intent.ACTION_SEARCH).setData(Uri.parse(name)));
		AppRunner.waitForLoad();
		assertEquals("Bed & Bath Corner", PublishedDealsManager.COUPONS_SEARCH_KEYWORD);
		assertEquals("Bath mats from $9", AppRunner.shownRows(R.id.mytextview).get(0));
	}

	@Test
	public void suggestionsOfferAtMostFiveMerchantsHoldingTheText() {
		Cursor many = suggest("e");
		assertEquals(5, many.getCount());
		many.close();
		Cursor one = suggest("GROC");
		assertEquals(1, one.getCount());
		one.moveToFirst();
		assertEquals("Daily Grocer", one.getString(one.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		one.close();
		assertNull(suggest(""));
	}

	@Test
	public void aViewIntentIsPassedOn() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.example/boots"));
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, view).setup().get();
		Intent passed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, passed.getAction());
		assertEquals("https://acme.example/boots", passed.getDataString());
		assertTrue(results.isFinishing());
	}
}
