package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import site.DealsServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part for the tests and the start command: runs the deals server stand-in,
 * starts activities the way Android would and lets their background work finish.
 */
public class AppRunner {

	public static HttpServer startServer() throws Exception {
		return DealsServer.start(8765, Paths.get("stubs/server/deals.txt"));
	}

	/** Runs the main looper, moving the clock on, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Starts the activity an earlier one asked for, as Android would. */
	public static <T extends Activity> T startNext(Class<T> expected) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** MainActivity from the launcher, then the home screen it opens with its New tab loaded. */
	public static HomeActionBarActivity launchHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(main::isFinishing);
		HomeActionBarActivity home = startNext(HomeActionBarActivity.class);
		waitFor(() -> DealsFragment.adapterUse != null && DealsFragment.adapterUse.getCount() > 0);
		return home;
	}
}
