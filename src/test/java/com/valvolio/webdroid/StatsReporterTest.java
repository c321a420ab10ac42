/*
 * Checks how session stats reach storage: counts added to StatsReporter are merged by saveStats
 * into the Id and Cc totals kept in settings, and an old stats database gets the newer columns so
 * saved records carry every field. clear calls release before each test, so counts from another
 * test don't leak in.
 */
package com.valvolio.webdroid;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valvolio.webdroid.datahelper.WpsSQLiteOpenHelper;
import com.valvolio.webdroid.settings.PreferenceStore;
import com.valvolio.webdroid.stats.StatsManager;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.traffic.TrafficRecord;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StatsReporter's counting: a session's counts are added to the totals stored in the settings. */
@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
	@Before
	public void clear() {
		StatsReporter.release();
	}

	@Test
	public void sessionCountsAddToStoredTotals() throws Exception {
		PreferenceStore settings = MydroidApp.getSettings();
		// The stored total for Id 2 is 5; adding 3 must give 8, and the download data adds an
		// entry with Id 14 holding its 100 bytes.
		settings.setHistoryUserdata("[{\"Id\":2,\"Cc\":5}]");
		StatsReporter.addCount(2, 3);
		StatsReporter.addDownloadData("image/png", 100);
		// Id 20 is counted but is not among the two saved entries.
		StatsReporter.addCount(20, 1);
		StatsReporter.saveStats(settings, new StatsManager(RuntimeEnvironment.getApplication()));

		JSONArray saved = new JSONArray(settings.getHistoryUserdata());
		assertEquals(2, saved.length());
		assertEquals(8, saved.getJSONObject(0).getLong("Cc"));
		assertEquals(14, saved.getJSONObject(1).getInt("Id"));
		assertEquals(100, saved.getJSONObject(1).getLong("Cc"));
		// After saving, the session record keeps Id 2's count of 3 as its download field.
		assertEquals(3, StatsReporter.sessionRecord.download);
	}

	/** A phone that kept the version 1 stats database (datahelper's schema) gets the newer columns. */
	@Test
	public void aVersion1DatabaseIsUpgradedAndKeepsSessionRecords() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Deleting the database and then creating it with the version 1 helper makes StatsManager
		// open the old schema.
		app.deleteDatabase("wps.db");
		new WpsSQLiteOpenHelper(app).getWritableDatabase().close();
		TrafficRecord rec = new TrafficRecord();
		rec.upload = 3;
		rec.putClip = 1;
		StatsManager stats = new StatsManager(app);
		stats.saveRecord(rec);
		// Columns missing from version 1 read as 0; the fourteen values run from upload first to
		// putClip last.
		assertEquals("3,0,0,0,0,0,0,0,0,0,0,0,0,1", stats.queryRecords().getJSONObject(0).getString("Data"));
	}
}
