package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRunner.startServer();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void startUpOpensHomeWithNewCoupons() {
		HomeActionBarActivity home = AppRunner.launchHome();
		assertEquals("NEW_COUPONS", PublishedDealsManager.PAGE);
		assertEquals(10, DealsFragment.adapterUse.getCount());
		assertTrue(home != null);
	}
}
