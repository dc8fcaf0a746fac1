/*
 * Drives Splash and Display_activity under Robolectric against TimingsService, which each test
 * starts on a fresh loopback port and stops afterwards. AsyncTask work runs inline on the calling
 * thread, so idling the main looper is enough to deliver each fetch's result. Helpers seed the
 * shared state directly: rows go into Database_handler and the city into the same "ramzan_pref"
 * preferences Splash reads, so a test can choose between the stored path and the fetch path.
 * Results are read back from view text, the latest toast and the latest dialog.
 */
package in.soltavel.ramazan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import timings.TimingsService;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	HttpServer service;
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences pref = app.getSharedPreferences("ramzan_pref", Context.MODE_PRIVATE);
	/**
	 * Formatted MM/dd/yyyy, the form TimingsService writes into each row's date and the key
	 * getTimeByDate is queried with, e.g. 03/07/2030.
	 */
	String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());

	@Before
	public void startService() throws Exception {
		service = TimingsService.start();
		// Runnable::run executes doInBackground at once; onPostExecute still arrives through the
		// main looper, hence the idle() calls after each action.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	/**
	 * Writes a row straight into the database with the fields the timetable reads, bypassing the
	 * service; coordinates and zone are fixed values.
	 */
	void store(String location, String date, String dawn, String sunset) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("location", location);
		row.put("location_ll", "1, 2");
		row.put("tzone", "UTC");
		row.put("date", date);
		row.put("Dawn", dawn);
		row.put("Sunset", sunset);
		new Database_handler(app).insertTime(row);
	}

	Display_activity display() {
		// A location unlike the service's "Lahore, Pakistan" lets tests tell a stored row from a
		// fetched one; with today's row present the timetable opens without fetching.
		store("Stored, Town", today, "4:55 AM", "7:02 PM");
		pref.edit().putString(Splash.PREF_KEY_CITY_NAME, "Lahore").commit();
		return Robolectric.setupActivity(Display_activity.class);
	}

	static String text(Display_activity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String submit(Splash splash, String city) {
		((EditText) splash.findViewById(R.id.et_city)).setText(city);
		splash.findViewById(R.id.btn_city).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	@Test
	public void firstStartFetchesTheCityStoresItAndShowsToday() throws Exception {
		// An earlier city's row for today, which the later Lahore labels show was replaced by the
		// submit.
		store("Earlier, City", today, "4:00 AM", "7:00 PM");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();

		assertEquals("Enter a city please...", submit(splash, ""));
		assertEquals("No Data for this city...", submit(splash, "Atlantis"));
		// Stopping the service makes the fetch fail, which Splash reports as a null list.
		service.stop(0);
		assertEquals("Need Internet Connection...", submit(splash, "Lahore"));
		service = TimingsService.start();
		assertFalse(splash.isFinishing());

		submit(splash, "Lahore");
		assertTrue(splash.isFinishing());
		Display_activity d = Robolectric
				.buildActivity(Display_activity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		HashMap<String, String> row = new Database_handler(app).getTimeByDate(today);
		assertEquals("Lahore, Pakistan", text(d, R.id.tv_time_shedule));
		assertEquals("31.5497, 74.3436", text(d, R.id.tv_time_lat_long));
		assertEquals("Asia/Karachi", text(d, R.id.tv_time_tzone));
		// The service writes times as h:mm AM/PM; the timetable splits the clock time and the
		// AM/PM into two views, joined here with a space.
		assertTrue(row.get("Dawn").matches("\\d{1,2}:\\d\\d AM"));
		assertEquals(row.get("Dawn"), text(d, R.id.tv_title_sehri_time) + " " + text(d, R.id.tv_s_am_pm));
		assertEquals(row.get("Sunset"), text(d, R.id.tv_title_iftar_time) + " " + text(d, R.id.tv_i_am_pm));
		assertEquals("Lahore Timings", d.getSupportActionBar().getSubtitle());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 30);
		String lastDay = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(c.getTime());
		// The row for today plus 30 days is present, so the fetched range includes its end date.
		assertEquals(lastDay, new Database_handler(app).getTimeByDate(lastDay).get("date"));
	}

	@Test
	public void laterStartOpensTheTimetableAtOnce() {
		pref.edit().putString(Splash.PREF_KEY_CITY_NAME, "Lahore").commit();
		Splash splash = Robolectric.setupActivity(Splash.class);
		assertTrue(splash.isFinishing());
		assertEquals(Display_activity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	Display_activity offset(int button, String minutes) {
		Display_activity d = display();
		d.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.et__ad_time);
		// Cleared first so an empty entry is tried; it must be refused with a toast while the
		// dialog stays open.
		field.setText("");
		dialog.findViewById(R.id.btn_Ad).performClick();
		assertEquals("Valid minutes please...", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		field.setText(minutes);
		dialog.findViewById(R.id.btn_Ad).performClick();
		assertFalse(dialog.isShowing());
		return d;
	}

	@Test
	public void sehrOffsetMovesTheSehrTime() {
		Display_activity d = offset(R.id.btn_sehri_update, "10");
		assertEquals(10, pref.getInt("sehriTimeUpdate", 0));
		// Stored 4:55 plus 10 minutes gives 5:05; the iftaar time keeps its stored 7:02.
		assertEquals("5:05", text(d, R.id.tv_title_sehri_time));
		assertEquals("7:02", text(d, R.id.tv_title_iftar_time));
	}

	@Test
	public void iftaarOffsetMovesTheIftaarTime() {
		Display_activity d = offset(R.id.btn_iftar_update, "-5");
		assertEquals(-5, pref.getInt("iftarTimeUpdate", 0));
		// Stored 7:02 minus 5 minutes gives 6:57, so negative offsets are kept as entered.
		assertEquals("6:57", text(d, R.id.tv_title_iftar_time));
		assertEquals("4:55", text(d, R.id.tv_title_sehri_time));
	}

	static void pick(Display_activity d, int year, int month, int day) {
		d.findViewById(R.id.btn_change_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based as in DatePicker: 2 is March, 11 is December.
		picker.updateDate(year, month, day);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		idle();
	}

	@Test
	public void changeDateShowsTheCachedOrFetchedDate() {
		Display_activity d = display();
		store("Cached, Town", "03/07/2030", "5:10 AM", "6:20 PM");
		// 03/07/2030 was stored after the screen opened, so its row is read from the database.
		pick(d, 2030, 2, 7);
		assertEquals("Cached, Town", text(d, R.id.tv_time_shedule));
		assertEquals("5:10", text(d, R.id.tv_title_sehri_time));

		pick(d, 2030, 11, 20);
		// December 20 has no stored row, so its Lahore row comes from the service.
		assertEquals("20 December,2030", text(d, R.id.tv_today_time));
		assertEquals("Lahore, Pakistan", text(d, R.id.tv_time_shedule));
		d.findViewById(R.id.btn_sehri_update).performClick();
		// Applying the offset dialog unchanged must redraw the fetched day, not fall back to
		// today's stored row.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Ad).performClick();
		assertEquals("Lahore, Pakistan", text(d, R.id.tv_time_shedule));

		service.stop(0);
		pick(d, 2030, 11, 21);
		// With the service down an uncached date fails with the same message as Splash.
		assertEquals("Need Internet Connection...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeCityYesResetsItAndAsksAgainNoKeepsIt() {
		Display_activity d = display();
		d.findViewById(R.id.btn_change_city).performClick();
		assertFalse(answer(DialogInterface.BUTTON_NEGATIVE).isShowing());
		assertFalse(d.isFinishing());
		assertEquals("Lahore", pref.getString(Splash.PREF_KEY_CITY_NAME, Splash.PREF_KEY_CITY_NAME_default));

		d.findViewById(R.id.btn_change_city).performClick();
		// Yes clears the city to the empty default, closes the timetable and starts Splash, which
		// then shows the city field instead of forwarding.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.isFinishing());
		assertEquals(Splash.PREF_KEY_CITY_NAME_default, pref.getString(Splash.PREF_KEY_CITY_NAME, "Lahore"));
		Splash splash = Robolectric.buildActivity(Splash.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertFalse(splash.isFinishing());
		assertTrue(splash.findViewById(R.id.et_city).isShown());
	}

	@Test
	public void backAsksBeforeClosing() {
		Display_activity d = display();
		d.onBackPressed();
		assertFalse(answer(DialogInterface.BUTTON_NEGATIVE).isShowing());
		assertFalse(d.isFinishing());
		d.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.isFinishing());
	}

	@Test
	public void noTimingsForTodayResetsTheCityAndCloses() {
		pref.edit().putString(Splash.PREF_KEY_CITY_NAME, "Lahore").commit();
		Display_activity d = Robolectric.setupActivity(Display_activity.class);
		// A city is set but no row exists for today, so the timetable reports an error, clears the
		// city and closes.
		assertEquals("Error...", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		assertEquals(Splash.PREF_KEY_CITY_NAME_default, pref.getString(Splash.PREF_KEY_CITY_NAME, "Lahore"));
	}

}
