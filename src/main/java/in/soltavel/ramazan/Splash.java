/*
 * Decides at start whether to ask for a city: a non-empty stored city name sends the user straight
 * to Display_activity, while an empty one shows the city form. Submitting a city fetches timings
 * for today through 30 days ahead in the background through Soap_functions. Only a non-empty
 * result replaces the stored timings and saves the city, so a failed or empty fetch leaves the
 * preference empty and the form in place.
 */
package in.soltavel.ramazan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The first screen. With a city stored it opens the timetable at once; otherwise it asks for a
 * city and fills the database with that city's timings for the next 30 days.
 */
public class Splash extends SherlockActivity {

	public static final String PREF_KEY_CITY_NAME = "city_name";
	// Stored when no city is chosen
	public static final String PREF_KEY_CITY_NAME_default = "";

	SharedPreferences ramzan_pref;
	EditText et_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ramzan_pref = getSharedPreferences("ramzan_pref", MODE_PRIVATE);

		// The empty default doubles as the "no city" marker, so any stored non-empty name skips
		// the form.
		if (!ramzan_pref.getString(PREF_KEY_CITY_NAME, PREF_KEY_CITY_NAME_default)
				.equals(PREF_KEY_CITY_NAME_default)) {
			startActivity(new Intent(this, Display_activity.class));
			finish();
			// Returning here keeps the layout from being inflated on an activity that is already
			// finishing.
			return;
		}

		setContentView(R.layout.splash);
		et_city = (EditText) findViewById(R.id.et_city);
	}

	public void onCitySubmit(View v) {

		final String city = et_city.getText().toString().trim();
		if (city.length() == 0) {
			showToast("Enter a city please...");
			return;
		}

		final Calendar c = Calendar.getInstance();
		final Calendar cc = Calendar.getInstance();
		// Calendar.add rolls over months and years, e.g. December 15 becomes January 14 of the
		// next year.
		cc.add(Calendar.DATE, 30);

		new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(Splash.this);
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd.setMessage("Getting Timings...");
				pd.show();
			}

			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
				// MONTH is zero-based, hence the +1; the dates go out unpadded as month/day/year,
				// e.g. March 7, 2030 becomes 3/7/2030.
				return new Soap_functions().getDataForRamazan(city,
						(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH)
								+ "/" + c.get(Calendar.YEAR),
						(cc.get(Calendar.MONTH) + 1) + "/" + cc.get(Calendar.DAY_OF_MONTH)
								+ "/" + cc.get(Calendar.YEAR));
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
				super.onPostExecute(list);
				pd.dismiss();

				// A null list is treated as a failed request and an empty one as an unknown city;
				// neither touches the database or the preference.
				if (list == null)
					showToast("Need Internet Connection...");
				else if (list.isEmpty())
					showToast("No Data for this city...");
				else {
					// The previous city's timings go before the new city's are stored
					Database_handler dh = new Database_handler(Splash.this);
					dh.removeAllTimings();
					for (HashMap<String, String> map : list)
						dh.insertTime(map);
					// The city is saved only after its rows are in, so a later launch skips the
					// form only once timings exist; commit writes synchronously.
					ramzan_pref.edit().putString(PREF_KEY_CITY_NAME, city).commit();
					startActivity(new Intent(Splash.this, Display_activity.class));
					finish();
				}
			}
		}.execute();
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
