/*
 * Checks that the share action on the home, search results and merchant pages builds the same
 * chooser. The email intent is the main one, with subject and body from resources, and each
 * plain-text sharing app the package manager reports is added as a labeled initial intent. One
 * such app is registered before any screen starts, so every chooser must list exactly it.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.zenbelia.edealinfoinc.actionbar.SearchResultsActivity;
import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppRunner {

	@Test
	public void shareOffersTheEmailAndTheTextSharingAppsFoundOnEveryScreen() {
		// Registered for ACTION_SEND with type text/plain, the form the app's lookup must match.
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.Composer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);

		HomeActionBarActivity home = AppRunner.launchHome();
		Activity results = Robolectric.buildActivity(SearchResultsActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "acme")).setup().get();
		Activity merchant = Robolectric.buildActivity(DealsFragmentContainerActivity.class).setup().get();
		// The body resource marks breaks with " NEWLINE ", which become two line separators; using
		// the system separator keeps the expected text right on any platform.
		String newline = System.getProperty("line.separator");
		for (Activity screen : new Activity[] { home, results, merchant }) {
			shadowOf(screen).clickMenuItem(R.id.action_social_share_my);
			Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("message/rfc822", email.getType());
			assertEquals(home.getString(R.string.share_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(home.getString(R.string.share_email_native).replace(" NEWLINE ", newline + newline), email.getStringExtra(Intent.EXTRA_TEXT));
			Parcelable[] apps = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
			// Exactly one extra intent, the registered app, carrying the share_twitter text rather
			// than the email body.
			assertEquals(1, apps.length);
			assertEquals(home.getString(R.string.share_twitter), ((LabeledIntent) apps[0]).getStringExtra(Intent.EXTRA_TEXT));
			AppRunner.settle();
		}
	}
}
