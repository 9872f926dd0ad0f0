/*
 * Starts the HTTP server through AppRunner, launches the home activity, then builds every row of
 * the deals adapter and prints its title, price text and time. It then draws the decor view into a
 * bitmap saved as PNG. NATIVE graphics mode lets the drawing produce real pixels, and the finally
 * block stops the server even when launch or drawing throws.
 */
package com.zenbelia.edealinfoinc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenbelia.edealinfoinc.navdrawer.HomeActionBarActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the deals server stand-in, then the app from its launcher
 * activity under Robolectric; prints the New tab's deals and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = AppRunner.startServer();
		try {
			HomeActionBarActivity home = AppRunner.launchHome();
			// The pull-to-refresh view holds its GridView under android.R.id.list, which serves as
			// the parent when rows are built.
			GridView grid = (GridView) home.findViewById(R.id.my_listview_dealsby).findViewById(android.R.id.list);
			System.out.println("New coupons:");
			for (int i = 0; i < DealsFragment.adapterUse.getCount(); i++) {
				View row = DealsFragment.adapterUse.getView(i, null, grid);
				System.out.println("  " + ((TextView) row.findViewById(R.id.mytextview)).getText() + "  ["
						+ ((TextView) row.findViewById(R.id.mytextviewprice)).getText() + ", "
						+ ((TextView) row.findViewById(R.id.mydealtimeview)).getText() + "]");
			}
			AppRunner.waitFor(() -> true);
			View root = home.getWindow().getDecorView();
			// The bitmap matches the laid-out window size; PNG is lossless, so the quality of 100
			// does not change the output.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/home.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/home.png");
		} finally {
			server.stop(0);
		}
	}
}
