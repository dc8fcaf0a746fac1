/*
 * Runs one pass of the app outside the tests: whatever activity the package's launch intent names
 * gets the -Dcity value (empty when unset) typed in and submitted, with the fetch run inline and
 * its result delivered by idling the main looper. If no activity was started, the latest toast is
 * printed as the failure message; otherwise the timetable is built from the started intent and its
 * action bar title, subtitle, date, location, coordinates, zone and both times are printed.
 */
package in.soltavel.ramazan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import timings.TimingsService;

/**
 * Starts the app under Robolectric, its host here, with the timings service stand-in on loopback:
 * opens the launcher, enters the city given as -Dcity into it and prints what the timetable shows.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer service = TimingsService.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so the run follows the package's launcher entry
		// rather than a fixed class.
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		((EditText) splash.findViewById(R.id.et_city)).setText(System.getProperty("city", ""));
		splash.findViewById(R.id.btn_city).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The service can stop here: a successful submit has already stored the rows the timetable
		// reads.
		service.stop(0);

		Intent next = shadowOf(splash).getNextStartedActivity();
		// Nothing is started when the submit fails, e.g. an empty city or one the service does not
		// know.
		if (next == null) {
			System.out.println(ShadowToast.getTextOfLatestToast());
			return;
		}
		Display_activity d = Robolectric.buildActivity(Display_activity.class, next).setup().get();
		ActionBar bar = d.getSupportActionBar();
		System.out.println(bar.getTitle() + "\n" + bar.getSubtitle());
		for (int id : new int[] { R.id.tv_today_time, R.id.tv_time_shedule, R.id.tv_time_lat_long, R.id.tv_time_tzone })
			System.out.println(((TextView) d.findViewById(id)).getText());
		System.out.println("Sehr: " + ((TextView) d.findViewById(R.id.tv_title_sehri_time)).getText() + " "
				+ ((TextView) d.findViewById(R.id.tv_s_am_pm)).getText());
		System.out.println("Iftaar: " + ((TextView) d.findViewById(R.id.tv_title_iftar_time)).getText() + " "
				+ ((TextView) d.findViewById(R.id.tv_i_am_pm)).getText());
	}

}
