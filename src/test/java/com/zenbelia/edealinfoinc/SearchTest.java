/*
 * Tests action bar search: a query on home, on the results page or on the merchant page starts
 * SearchResultsActivity, which loads the matching merchant's coupons. Suggestions come from
 * SearchSuggestionsProvider through a content resolver query. The search helper only captures the
 * intent that search starts, so each test builds or feeds the results activity from that intent
 * itself. The class installs AppRunner's Searchable shadow.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbelia.edealinfoinc.actionbar.SearchResultsActivity;
import com.zenbelia.edealinfoinc.actionbar.SearchSuggestionsProvider;
import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRunner.Searchable.class)
public class SearchTest extends AppRunner {

	HomeActionBarActivity home;

	@Before
	public void setUp() throws Exception {
		home = AppRunner.launchHome();
	}

	Cursor suggest(String typed) {
		// The provider is registered under its authority before each query, and the typed text
		// goes in as the single selection argument.
		Robolectric.setupContentProvider(SearchSuggestionsProvider.class, SearchSuggestionsProvider.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		return resolver.query(Uri.parse("content://" + SearchSuggestionsProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
				null, " ?", new String[] { typed }, null);
	}

	/**
	 * Depth-first walk that returns the first SearchView found; a view that is not a group skips
	 * the loop and yields null.
	 */
	static SearchView findSearchView(View view) {
		if (view instanceof SearchView)
			return (SearchView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens the action bar's search view, types the query and submits it. */
	static Intent search(Activity screen, String query) {
		AppRunner.settle();
		screen.findViewById(R.id.action_search).performClick();
		AppRunner.settle();
		// setQuery with submit true sends the query; the started intent must target
		// SearchResultsActivity and is returned for the caller to deliver.
		findSearchView(screen.getWindow().getDecorView()).setQuery(query, true);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchResultsActivity.class.getName(), sent.getComponent().getClassName());
		return sent;
	}

	@Test
	public void aQueryOnEveryScreenOpensTheResultsAndAPickedSuggestionSearchesIt() {
		ActivityController<SearchResultsActivity> results = Robolectric.buildActivity(SearchResultsActivity.class, search(home, "acme")).setup();
		AppRunner.waitForLoad();
		assertEquals("Coupons for acme", ShadowToast.getTextOfLatestToast());
		// The query is used as typed, in lower case, as the merchant name, and still finds Acme
		// Shoes' 5 coupons.
		assertEquals("merchantname=acme", PublishedDealsManager.COUPONS_SEARCH_URL_PART);
		assertEquals("Boots 40% off", AppRunner.shownRows(R.id.mytextview).get(0));
		assertEquals("5 coupons for \"acme\"", ((TextView) results.get().findViewById(R.id.display_todays_date)).getText().toString());

		// the results page and the merchant page search as well
		results.newIntent(search(results.get(), "garden"));
		AppRunner.waitForLoad();
		assertEquals("Rose bushes $5 off", AppRunner.shownRows(R.id.mytextview).get(0));
		Activity merchant = Robolectric.buildActivity(DealsFragmentContainerActivity.class).setup().get();
		AppRunner.waitForLoad();
		// For the merchant page only the outgoing intent is checked; it carries the query in
		// SearchManager.QUERY.
		assertEquals("grocer", search(merchant, "grocer").getStringExtra(SearchManager.QUERY));

		Cursor picked = suggest("bath");
		assertTrue(picked.moveToFirst());
		assertEquals(Intent.ACTION_SEARCH, picked.getString(picked.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)));
		// The suggestion's intent data holds the merchant name. Sent back as ACTION_SEARCH data,
		// it searches by keyword: "bath" picks Bed & Bath Corner.
		String name = picked.getString(picked.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		picked.close();
		results.newIntent(new Intent(Intent.ACTION_SEARCH).setData(Uri.parse(name)));
		AppRunner.waitForLoad();
		assertEquals("Bed & Bath Corner", PublishedDealsManager.COUPONS_SEARCH_KEYWORD);
		assertEquals("Bath mats from $9", AppRunner.shownRows(R.id.mytextview).get(0));
	}

	@Test
	public void suggestionsOfferAtMostFiveMerchantsHoldingTheText() {
		// "e" matches more than five merchants, but only five rows come back; "GROC" finds Daily
		// Grocer regardless of case; empty text gives a null cursor.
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
		// A view intent is not searched: the activity starts it onward with the same data and
		// finishes.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.example/boots"));
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, view).setup().get();
		Intent passed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, passed.getAction());
		assertEquals("https://acme.example/boots", passed.getDataString());
		assertTrue(results.isFinishing());
	}
}
