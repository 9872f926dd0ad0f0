/*
 * Base class and helpers for the app's Robolectric tests. Each test gets a local HTTP server on
 * port 8765 for the deals feeds, and activities are started and driven the way Android would.
 * AsyncTasks run on one counted background thread, so settle can wait until both that thread and
 * the main looper are idle. Tests call launchHome or startNext, then waitForLoad, before reading
 * rows through shownRows, and serve and down add answers for single paths on top of the server's
 * own.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sun.net.httpserver.HttpServer;
import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.parser.CategoryStorePageFunctionsModel;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import site.DealsServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Plays the host's part for the tests and the start command: runs the deals server stand-in,
 * starts activities the way Android would and lets their background work finish.
 */
public class AppRunner {

	/** The server, for the tests that extend this class. */
	protected HttpServer server;

	@Before
	public void startSite() throws Exception {
		server = startServer();
	}

	@After
	public void stopSite() {
		stopServer(server);
	}

	/** Up navigation as Android does it: the parent is brought back and this screen closes. */
	@Implements(Activity.class)
	public static class NavigateUp extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected boolean navigateUpTo(Intent upIntent) {
			// CLEAR_TOP brings back an existing parent instead of stacking a new one, and the
			// intent lands in the queue that startNext reads.
			activity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			activity.finish();
			// True tells the caller the navigation was handled.
			return true;
		}
	}

	/** The searchable configuration as Android finds it: the activity's own, or the default one. */
	@Implements(SearchManager.class)
	public static class Searchable extends ShadowSearchManager {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName component) {
			try {
				return read(component);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		private SearchableInfo read(ComponentName component) throws Exception {
			Context context = RuntimeEnvironment.getApplication();
			PackageManager pm = context.getPackageManager();
			ActivityInfo activity = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
			// An activity without its own android.app.searchable meta-data falls back to the
			// application's android.app.default_searchable, whose value is appended to the package
			// name: ".Search" in package com.zenbelia.edealinfoinc names
			// com.zenbelia.edealinfoinc.Search.
			if (activity.metaData == null || !activity.metaData.containsKey("android.app.searchable")) {
				String name = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
				activity = pm.getActivityInfo(new ComponentName(context, context.getPackageName() + name), PackageManager.GET_META_DATA);
			}
			// SearchableInfo builds itself from an activity's meta-data in a hidden static method,
			// so it is reached by reflection and invoked with a null receiver.
			Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class);
			read.setAccessible(true);
			return (SearchableInfo) read.invoke(null, context, activity, 0);
		}
	}

	/**
	 * A single thread, so AsyncTasks run one after another in the order they were started.
	 */
	private static final ExecutorService background = Executors.newSingleThreadExecutor();
	private static final AtomicInteger pending = new AtomicInteger();

	/** Runs each AsyncTask on a thread whose work is counted. */
	public static final Executor counted = task -> {
		// Counted before it is queued, so settle never sees zero between the hand-off and the
		// start of the task.
		pending.incrementAndGet();
		background.execute(() -> {
			try {
				task.run();
			} finally {
				// Lowered in finally, so a task that throws still leaves the count and settle does
				// not wait on it until the time runs out.
				pending.decrementAndGet();
			}
		});
	};

	/** Starts the server, and runs the AsyncTasks on the counted thread. */
	public static HttpServer startServer() throws Exception {
		// Must run before any activity starts an AsyncTask, or that task runs outside the count
		// and settle may return too early.
		ShadowPausedAsyncTask.overrideExecutor(counted);
		// Port 8765 matches the site address that the opened deal links in DealRowTest carry.
		return DealsServer.start(8765, Paths.get("stubs/server/deals.txt"));
	}

	/** A new run of the app while the merchant feed fails: home opens without merchant names. */
	public HomeActionBarActivity launchHomeWithoutMerchantNames() {
		// The merchant lists and adapters are static, so an earlier launch would leave them
		// filled; clearing them makes this start ask for merchant names again.
		CategoryStorePageFunctionsModel.MerchantItems = null;
		CategoryStorePageFunctionsModel.SuggestionMerchantItems = null;
		MerchantFragment.adapterStore = null;
		PublishedDealsManager.myadapterStore = null;
		// Registered before the launch, so the first merchant feed request already gets a 503.
		down("/feeds/merchants.xml");
		return launchHome();
	}

	/** The site answers this path with the given text until server.removeContext(path). */
	public void serve(String path, String body) {
		// HttpServer refuses a second context for the exact same path, so a path can be served
		// again only after removeContext; a more specific path wins over a broader context.
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is the number of UTF-8 bytes, not the number of characters.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	/** The site fails this path with a server error until server.removeContext(path). */
	public void down(String path) {
		server.createContext(path, exchange -> {
			// A length of -1 declares no body, so the client gets the 503 with nothing to read.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
	}

	/** Lets the app finish what it started, then stops the server. */
	public static void stopServer(HttpServer server) {
		// Settling first lets loads still in flight reach the server and finish before it stops.
		settle();
		server.stop(0);
	}

	/** Runs the main looper until no background work is left and nothing more is posted. */
	public static void settle() {
		// Both must hold at the same time: a finished task may post its result to the main looper,
		// and a main-looper step may start another task.
		waitFor(() -> pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper, moving the clock on, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Real time caps the wait at 30 seconds, while the looper's clock moves 20 ms each round
		// so delayed posts and timers come due.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try {
				// A real pause gives the background thread time to run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws, so no caller carries on past a condition that never held.
		fail("timed out");
	}

	/** Starts the activity an earlier one asked for, as Android would. */
	public static <T extends Activity> T startNext(Class<T> expected) {
		// Takes the intent off the queue, so each started activity is used once; if nothing was
		// started the lookup below throws.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Built with that intent, so the new activity sees the extras the earlier screen put in.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** MainActivity from the launcher, then the home screen it opens with its New tab loaded. */
	public static HomeActionBarActivity launchHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home is started only once MainActivity is finishing, so waiting for that makes its
		// intent available to startNext.
		waitFor(main::isFinishing);
		HomeActionBarActivity home = startNext(HomeActionBarActivity.class);
		waitForLoad();
		return home;
	}

	/** Waits for the deals page that is loading to show its rows. */
	public static void waitForLoad() {
		settle();
		// The flag going back to false marks the page's load as done.
		waitFor(() -> !PublishedDealsManager.COUPONS_FRAGMENT_ROLE_FROM_ARG_ASSIGNED);
	}

	/** Ends a pull on the deal grid, up or down, as the pull-to-refresh view does. */
	@SuppressWarnings("unchecked")
	public static void pull(Activity activity, boolean up) throws Exception {
		PullToRefreshGridView grid = (PullToRefreshGridView) activity.findViewById(R.id.my_listview_dealsby);
		// The listener field is private in the pull-to-refresh library, so it is read by
		// reflection and its handler is called directly, without a gesture.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<GridView> refresh = (PullToRefreshBase.OnRefreshListener2<GridView>) listener.get(grid);
		if (up)
			refresh.onPullUpToRefresh(grid);
		else
			refresh.onPullDownToRefresh(grid);
	}

	/** The text of one view in each deal row the current page shows. */
	public static List<String> shownRows(int viewId) {
		List<String> texts = new ArrayList<String>();
		// Each row is built with no recycled view and no parent, so it reflects the adapter's
		// current data.
		for (int i = 0; i < DealsFragment.adapterUse.getCount(); i++)
			texts.add(((TextView) DealsFragment.adapterUse.getView(i, null, null).findViewById(viewId)).getText().toString());
		return texts;
	}
}
