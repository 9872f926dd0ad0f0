/*
 * Checks with Robolectric how AppLogFileWriter keeps its log file in external storage. A debug
 * start of MainActivity replaces an old log with a fresh header, and entries are then appended in
 * a fixed format. A log past two megabytes starts over, a log path it cannot open is left as it
 * is, and nothing is written while storage is unmounted. Each test sets the storage state itself.
 */
package com.zenbelia.edealinfoinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.zenbelia.edealinfoinc.setup.AppLogFileWriter;
import com.zenbelia.edealinfoinc.setup.PublishedDealsManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLogFileWriterTest {

	/**
	 * The log sits at the top of external storage under the writer's file name.
	 */
	File log() {
		return new File(Environment.getExternalStorageDirectory(), AppLogFileWriter.logFileName);
	}

	String read() throws Exception {
		return new String(Files.readAllBytes(log().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void debugStartWritesAFreshLogThatEntriesAreAddedTo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		Files.write(log().toPath(), "old run".getBytes(StandardCharsets.UTF_8));
		// Debug is on only while MainActivity starts, so the header comes from that start, and it
		// is turned off again before anything is asserted.
		PublishedDealsManager.APP_DEBUG = true;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// MainActivity starts with no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		PublishedDealsManager.APP_DEBUG = false;
		// The whole file must be the header alone: the old text is gone and no entry has been
		// added yet.
		assertTrue(read().matches("zenbeLia.log File:\nLogg File Created at\\d+:\\d+:\\d+\nMessages: \n"));

		AppLogFileWriter.writeToFile("first");
		AppLogFileWriter.writeToFile("second");
		// Each entry follows the header as a blank line, a timestamp line and the message, in the
		// order of the calls.
		assertTrue(read().matches("(?s)zenbeLia.log File:.*Messages: \n\nLogged at\\d+:\\d+:\\d+\nfirst\n\nLogged at\\d+:\\d+:\\d+\nsecond\n"));
	}

	@Test
	public void aLogOfTwoMegabytesStartsOver() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(log(), "rw")) {
			// One byte short of 2048 KiB, so the first write still appends and pushes the file
			// past the limit.
			file.setLength(2048 * 1024 - 1);
		}
		AppLogFileWriter.writeToFile("kept");
		assertTrue(log().length() > 2048 * 1024);
		AppLogFileWriter.writeToFile("fresh");
		// The next write finds the file over the limit and replaces it with the new entry alone,
		// without a header.
		assertTrue(read().matches("\nLogged at\\d+:\\d+:\\d+\nfresh\n"));
	}

	@Test
	public void aLogThatCannotBeOpenedIsLeftAsItIs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		log().delete();
		AppLogFileWriter.writeToFile("written");
		// a folder now has the log's name
		log().delete();
		log().mkdir();
		// Debug is on so the failed open reaches its logging branch; finally turns it off even if
		// the call throws.
		PublishedDealsManager.APP_DEBUG = true;
		try {
			AppLogFileWriter.writeToFile("lost");
		} finally {
			PublishedDealsManager.APP_DEBUG = false;
		}
		// The failed write neither replaces nor removes the folder.
		assertTrue(log().isDirectory());
		log().delete();
	}

	@Test
	public void nothingIsWrittenWhenStorageIsNotMounted() throws Exception {
		log().delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Setting up the log while storage is unmounted must not create the file, and neither may
		// the write after it.
		AppLogFileWriter.createFileOnDevice(false);
		AppLogFileWriter.writeToFile("lost");
		assertFalse(log().exists());
	}
}
