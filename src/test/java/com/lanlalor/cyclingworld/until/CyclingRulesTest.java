/*
 * Checks the rules a ride is recorded by, under Robolectric, from three sides: CyclingHelper's
 * filter fed a run of fixes, the minimum distance for writing a ride file, and the totals the ride
 * file's JSON carries. Points sit at a fixed longitude and are moved north from latitude 30.5 by a
 * count of metres through M, so the distance between two points is just the difference of their
 * metre counts. The filter test depends on its order, because each accepted fix becomes the
 * reference the next fix is judged against.
 */
package com.lanlalor.cyclingworld.until;

import static com.baidu.location.BDLocation.TypeGpsLocation;
import static com.baidu.location.BDLocation.TypeNetWorkLocation;
import static com.baidu.location.Fixes.fix;
import static com.lanlalor.cyclingworld.until.CyclingHelper.ACTION_LOCATION_ERROR;
import static com.lanlalor.cyclingworld.until.CyclingHelper.ACTION_LOCATION_RADIUS_TO_MAX;
import static com.lanlalor.cyclingworld.until.CyclingHelper.ACTION_LOCATION_REPEAT;
import static com.lanlalor.cyclingworld.until.CyclingHelper.ACTION_LOCATION_SPEED_TO_MAX;
import static com.lanlalor.cyclingworld.until.CyclingHelper.ACTION_LOCATION_SPEED_TO_MIN;
import static com.lanlalor.cyclingworld.until.CyclingHelper.ACTION_LOCATION_SUCCEED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import com.lanlalor.cyclingworld.bean.CyclingData;
import com.lanlalor.cyclingworld.bean.CyclingFlag;
import com.lanlalor.cyclingworld.sqlite.SQLiteDataHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The rules a ride is recorded by: CyclingHelper's fix filter, the 300 m minimum and the ride file's totals. */
@RunWith(RobolectricTestRunner.class)
public class CyclingRulesTest {
	/**
	 * Adding metres * M to a latitude moves a point that many metres north, which is how point
	 * places points.
	 */
	private static final double M = 1 / 111195.08; // degrees of latitude in a metre

	@Test
	public void theFixFilter() throws Exception {
		CyclingHelper h = new CyclingHelper();
		h.init(RuntimeEnvironment.getApplication());
		// Only failures in a row count, and the toast appears on the sixth.
		for (int i = 0; i < 6; i++) // fewer than 3 satellites fail; the sixth in a row says so
			assertEquals(ACTION_LOCATION_ERROR, h.onLocation(fix(TypeGpsLocation, 2, 10, 30.5, 20, "t0")));
		assertEquals("骑行+ 定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals(ACTION_LOCATION_ERROR, h.onLocation(fix(63, 8, 10, 30.5, 20, "t0"))); // neither GPS nor network
		// A GPS fix with an accuracy radius of 31 is refused, while the network fix that follows
		// passes with 60.
		assertEquals(ACTION_LOCATION_RADIUS_TO_MAX, h.onLocation(fix(TypeGpsLocation, 8, 31, 30.5, 20, "t0")));
		// a first point: a network fix may be off by 60 m; a speed over 200 km/h is taken as 0
		assertEquals(ACTION_LOCATION_SUCCEED, h.onLocation(fix(TypeNetWorkLocation, 8, 60, 30.5, 250, "t1")));
		// The accepted fix becomes the new point, with its 250 km/h replaced by 0.
		assertEquals(0f, h.getNewPoint().mSpeed, 0f);
		// 0.05 km/h counts as not moving and is dropped.
		assertEquals(ACTION_LOCATION_SPEED_TO_MIN, h.onLocation(fix(TypeGpsLocation, 8, 10, 30.5, 0.05f, "t2")));
		assertEquals(ACTION_LOCATION_SPEED_TO_MAX, h.onLocation(fix(TypeGpsLocation, 8, 10, 30.5, 201, "t3")));
		// the too fast fix dropped the reference: the next is a first point again, so no acceleration limit
		assertEquals(ACTION_LOCATION_SUCCEED, h.onLocation(fix(TypeGpsLocation, 8, 10, 30.5, 30, "t4")));
		assertEquals(ACTION_LOCATION_SPEED_TO_MAX, h.onLocation(fix(TypeGpsLocation, 8, 10, 30.5, 60, "t5"))); // > 3 m/s²
		assertEquals(ACTION_LOCATION_SUCCEED, h.onLocation(fix(TypeGpsLocation, 8, 10, 30.5, 20, "t6")));
		// A fix with the same time as the one just accepted is reported as a repeat rather than a
		// new point.
		assertEquals(ACTION_LOCATION_REPEAT, h.onLocation(fix(TypeGpsLocation, 8, 10, 30.5, 20, "t6")));
		assertEquals(ACTION_LOCATION_SUCCEED, h.onLocation(fix(TypeGpsLocation, 8, 10, 30.5, 10, "t7"))); // braking
		// The acceleration uses elapsed phone time, not the fixes' times: going from 10 to 11 km/h
		// (about 0.28 m/s) in 0.2 s gives about 1.4 m/s², which is under the limit.
		SystemClock.sleep(200); // the phone's clock
		assertEquals(ACTION_LOCATION_SUCCEED, h.onLocation(fix(TypeGpsLocation, 8, 10, 30.5, 11, "t8"))); // 1.4 m/s²
		assertEquals(11f, h.getNewPoint().mSpeed, 0f);
	}

	/**
	 * Builds a point of ride id at the given distance north, with altitude, speed and time, at one
	 * fixed address.
	 */
	private static CyclingData point(long id, int metres, double altitude, float speed, long time) {
		CyclingData cd = new CyclingData();
		cd.mCyclingId = id;
		cd.mLatitude = 30.5 + metres * M;
		cd.mLongitude = 114.3;
		cd.mAltitude = altitude;
		cd.mSpeed = speed;
		cd.mTime = time;
		cd.mAddress = "光谷";
		return cd;
	}

	@Test
	public void aRideShorterThan300mWritesNoFile() throws Exception {
		SQLiteDataHelper sql = new SQLiteDataHelper(RuntimeEnvironment.getApplication());
		CyclingDataUtils cdu = new CyclingDataUtils(RuntimeEnvironment.getApplication());
		cdu.setSql(sql);
		cdu.setFilePath(RuntimeEnvironment.getApplication().getFilesDir().getPath());
		// Two rides, one on each side of 300 m; each uses its distance as id and start time and
		// holds a point at 0 and one at that distance.
		for (int metres : new int[] { 299, 301 }) {
			CyclingFlag cf = new CyclingFlag();
			cf.mCyclingId = cf.mCyclingStartTime = metres;
			sql.insertCyclingFlag(null, cf);
			sql.insertCyclingData(point(metres, 0, 20, 20, 1));
			sql.insertCyclingData(point(metres, metres, 20, 20, 2));
			String path = cdu.writeCyclingDataToFile(metres);
			if (metres < 300) {
				// A ride under 300 m is deleted from both tables and gets no file.
				assertNull(path);
				assertNull(sql.queryCyclingFlag(metres));
				assertEquals(0, sql.queryCyclingData(metres).size());
			} else {
				// The file lands under filesDir/DATA named CYC_DATA_ plus the ride id, and the
				// flag records data status 1 and that path.
				assertEquals(RuntimeEnvironment.getApplication().getFilesDir() + "/DATA/CYC_DATA_301", path);
				assertEquals(1, sql.queryCyclingFlag(metres).getDataStatus());
				assertEquals(path, sql.queryCyclingFlag(metres).mFilePath);
			}
		}
	}

	@Test
	public void theRideFileTotals() throws Exception {
		CyclingFlag cf = new CyclingFlag();
		cf.mCyclingId = cf.mCyclingStartTime = 1000;
		// The file takes the flag's time of 95 as it is, not a value worked out from the points.
		cf.time = 95;
		ArrayList<CyclingData> list = new ArrayList<>();
		list.add(point(1, 0, 100, 0, 1000));
		list.add(point(1, 100, 104, 10, 2000));
		list.add(point(1, 200, Double.MIN_VALUE, 20, 3000)); // no altitude: neither climb nor descent
		list.add(point(1, 300, 101, 30, 4000));
		list.add(point(1, 400, 103, 20, 5000));
		JSONObject file = new JSONObject(new CyclingDataUtils(RuntimeEnvironment.getApplication()).cyclingDataToJson(cf, list));
		// The point with no altitude is skipped, so the climbs are 100 to 104 and 101 to 103 (4 +
		// 2 = 6), and the descent is measured from 104 straight to 101 (3).
		assertEquals(6, file.getDouble("totalUp"), 1e-9);
		assertEquals(3, file.getDouble("totalDown"), 1e-9);
		assertEquals(30, file.getDouble("maxSpeed"), 0);
		// (10 + 20 + 30 + 20) / 4 = 20; the first point's speed of 0 is left out.
		assertEquals(20, file.getDouble("averageSpeed"), 0); // over the moving points only
		// The points lie 0 to 400 m north along one line, so the total is 400 m.
		assertEquals(400, file.getDouble("totalDistance"), 0.01);
		assertEquals(95, file.getLong("time"));
		assertEquals(5000, file.getLong("endTime")); // a ride without an end time ends at its last point
		assertEquals(5, file.getJSONArray("data").length());
		assertEquals("光谷", file.getJSONArray("data").getJSONObject(4).getString("address"));
	}
}
