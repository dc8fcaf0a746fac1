/*
 * Shows the sehri (dawn) and iftar (sunset) times for one day, reading that day's row from the
 * local database and, for a picked date with no stored row, fetching it from the SOAP service on a
 * background task. updateScreen is the single drawing path: it keeps the last map it accepted in
 * timing_map and reads the per-user minute offsets from shared preferences, so the two offset
 * dialogs just save a new offset and redraw from that map. The shared calendar c holds the day
 * whose heading is drawn; onCreate sets it to today and the date picker moves it.
 */
package in.soltavel.ramazan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import in.soltavel.ramazan.loader.Ad_class;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Display_activity extends SherlockActivity {

	/**
	 * Each view is looked up once in onCreate, and updateScreen expects all of them to be set.
	 */
	TextView tv_today_time, tv_time_shedule, tv_time_lat_long, tv_time_tzone,
			tv_title_sehri, tv_title_sehri_time, tv_title_iftar,
			tv_title_iftar_time, tv_i_am_pm, tv_s_am_pm;

	Soap_functions sf;
	Database_handler dh;
	Calendar c;
	DatePickerDialog pickerDate;
	/**
	 * Last map that updateScreen drew; null until a non-empty map has been shown.
	 */
	HashMap<String, String> timing_map;
	/**
	 * Today as a zero-padded month/day/year string, the form used to look rows up by date.
	 */
	String today_Date = "";

	SharedPreferences ramzan_pref;
	Ad_class ad;

	public void sehriTimeUpdate(View v) {

		final Dialog d = new Dialog(this);
		d.setTitle("Update in Sehr Time");
		d.setContentView(R.layout.update_time_dialog);
		final EditText et_minutes = (EditText) d.findViewById(R.id.et__ad_time);
		et_minutes.setHint("Update Sehr Time");
		// Shows the saved offset in minutes, or 0 if none has been saved yet.
		et_minutes.setText(ramzan_pref.getInt("sehriTimeUpdate", 0) + "");

		Button btn_ad = (Button) d.findViewById(R.id.btn_Ad);
		btn_ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the text goes straight to Integer.valueOf, so it must
				// parse as a whole number, and a negative value moves the time earlier.
				if (et_minutes.getText().toString().length() > 0) {
					ramzan_pref
							.edit()
							.putInt("sehriTimeUpdate",
									Integer.valueOf(et_minutes.getText()
											.toString())).commit();
					showToast("Sehr Time Update");
					d.dismiss();
					// Redraws the shown timings so the new offset shows at once.
					updateScreen(timing_map);
				} else {
					showToast("Valid minutes please...");
				}
			}

		});
		d.show();

	}

	public void iftarTimeUpdate(View v) {

		final Dialog d = new Dialog(this);
		d.setTitle("Update in Iftaar Time");
		d.setContentView(R.layout.update_time_dialog);
		final EditText et_minutes = (EditText) d.findViewById(R.id.et__ad_time);
		et_minutes.setHint("Update Iftaar Time");
		et_minutes.setText(ramzan_pref.getInt("iftarTimeUpdate", 0) + "");

		Button btn_ad = (Button) d.findViewById(R.id.btn_Ad);
		btn_ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same save-and-redraw flow as the sehri dialog, under its own preference key.
				if (et_minutes.getText().toString().length() > 0) {
					ramzan_pref
							.edit()
							.putInt("iftarTimeUpdate",
									Integer.valueOf(et_minutes.getText()
											.toString())).commit();
					showToast("Iftaar Time Update");
					d.dismiss();
					updateScreen(timing_map);
				} else {
					showToast("Valid minutes please...");
				}

			}
		});
		d.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_acityvity);

		c = Calendar.getInstance();
		String sMonth = "", sDate = "";
		// Calendar.MONTH counts from 0, hence the +1 before the width test; for month index 5 and
		// day 4 the string starts "06/04/".
		int mnth = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DAY_OF_MONTH);

		// zero-pad single digit month and day
		if (mnth + 1 <= 9)
            sMonth = "0";

		if (date <= 9)
            sDate = "0";

        today_Date = sMonth
				+ (c.get(Calendar.MONTH) + 1) + "/"
				+ sDate + c.get(Calendar.DAY_OF_MONTH)
				+ "/" + c.get(Calendar.YEAR);

		dh = new Database_handler(this);
		sf = new Soap_functions();
		ad = new Ad_class(this);
        ad.adMobAddStart();
		ramzan_pref = getSharedPreferences("ramzan_pref", MODE_PRIVATE);

		tv_today_time = (TextView) findViewById(R.id.tv_today_time);
		tv_time_shedule = (TextView) findViewById(R.id.tv_time_shedule);
		tv_time_lat_long = (TextView) findViewById(R.id.tv_time_lat_long);
		tv_time_tzone = (TextView) findViewById(R.id.tv_time_tzone);

		tv_title_sehri = (TextView) findViewById(R.id.tv_title_sehri);
		tv_title_sehri_time = (TextView) findViewById(R.id.tv_title_sehri_time);

		tv_s_am_pm = (TextView) findViewById(R.id.tv_s_am_pm);

		tv_title_iftar = (TextView) findViewById(R.id.tv_title_iftar);
		tv_title_iftar_time = (TextView) findViewById(R.id.tv_title_iftar_time);
		tv_i_am_pm = (TextView) findViewById(R.id.tv_i_am_pm);

		// Draws today's stored row; with no row, updateScreen resets the city and closes the
		// screen.
		updateScreen(dh.getTimeByDate(today_Date));

		getSupportActionBar().setTitle("Sehr-o-Iftaar Timetable");

		getSupportActionBar().setSubtitle(
				ramzan_pref.getString(Splash.PREF_KEY_CITY_NAME,
						Splash.PREF_KEY_CITY_NAME_default)
						+ " Timings");
	}

	public void updateScreen(HashMap<String, String> timing_map) {

		Log.i("timing_map", timing_map.size() + "");

		if (timing_map.size() > 0) {
			this.timing_map = timing_map;

			tv_today_time.setTypeface(getTypeface());
			tv_time_shedule.setTypeface(getTypeface());
			tv_time_lat_long.setTypeface(getTypeface());
			tv_time_tzone.setTypeface(getTypeface());

			tv_title_sehri.setTypeface(getTypefaceBold());
			tv_title_sehri_time.setTypeface(getTypeface());
			tv_title_iftar.setTypeface(getTypefaceBold());
			tv_title_iftar_time.setTypeface(getTypeface());

			tv_s_am_pm.setTypeface(getTypeface());
			tv_i_am_pm.setTypeface(getTypeface());

			// The heading comes from c, not from the map's date field, so c must be moved before
			// another day is drawn.
			tv_today_time.setText(c.get(Calendar.DATE) + " "
					+ getMonth(c.get(Calendar.MONTH)) + "," + c.get(Calendar.YEAR));

			tv_time_shedule.setText(Html.fromHtml(timing_map.get("location")));
			tv_time_lat_long.setText(timing_map.get("location_ll"));
			tv_time_tzone.setText(Html.fromHtml(timing_map.get("tzone")));

			// Dawn must read like "4:55 AM": the part before the space is h:mm, and the part after
			// holds AM or PM and is shown as is.
			String[] sehri_time = timing_map.get("Dawn").split(" ");
			tv_s_am_pm.setText(sehri_time[1]);// FOR
													// SEHRI
			Calendar cc = Calendar.getInstance();

			if (sehri_time[1].contains("AM"))
                cc.set(Calendar.AM_PM, Calendar.AM);
			else
                cc.set(Calendar.AM_PM, Calendar.PM);

			String[] newSehri = sehri_time[0].split(":");
			cc.set(Calendar.HOUR, Integer.valueOf(newSehri[0]));
			// The offset is added to the minute field, and Calendar, lenient by default, carries
			// overflow into the hour: "4:55 AM" with offset 10 sets minute 65, which reads back as
			// 5:05.
			cc.set(Calendar.MINUTE, Integer.valueOf(newSehri[1])
					+ ramzan_pref.getInt("sehriTimeUpdate", 0));

			// Minutes under 10 get a leading zero, so 5 shows as "05".
			if (cc.get(Calendar.MINUTE) <= 9) {
				tv_title_sehri_time.setText(cc.get(Calendar.HOUR) + ":0"
						+ cc.get(Calendar.MINUTE));
			} else {
				tv_title_sehri_time.setText(cc.get(Calendar.HOUR) + ":"
						+ cc.get(Calendar.MINUTE));
			}

			// Sunset goes through the same parse-and-offset steps, using the iftar offset.
			String[] iftar_time = timing_map.get("Sunset").split(" ");
			tv_i_am_pm.setText(iftar_time[1]);// FOR IFTAR
													// TIME
			Calendar cc2 = Calendar.getInstance();

			if(iftar_time[1].contains("AM"))
                cc2.set(Calendar.AM_PM, Calendar.AM);
			else
                cc2.set(Calendar.AM_PM, Calendar.PM);

			String[] newIftaar = iftar_time[0].split(":");
			cc2.set(Calendar.HOUR, Integer.valueOf(newIftaar[0]));
			cc2.set(Calendar.MINUTE, Integer.valueOf(newIftaar[1])
					+ ramzan_pref.getInt("iftarTimeUpdate", 0));

			if (cc2.get(Calendar.MINUTE) <= 9)
				tv_title_iftar_time.setText(cc2.get(Calendar.HOUR) + ":0"
						+ cc2.get(Calendar.MINUTE));
			else
				tv_title_iftar_time.setText(cc2.get(Calendar.HOUR) + ":"
						+ cc2.get(Calendar.MINUTE));
		} else {
			// With no row to show, the saved city is set back to its default value and the screen
			// closes with an error toast.
			ramzan_pref.edit()
					.putString(Splash.PREF_KEY_CITY_NAME,
							Splash.PREF_KEY_CITY_NAME_default).commit();
			finish();
			showToast("Error...");
		}
	}

	public void onCityChange(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				"Delete City !"
						+ ramzan_pref.getString(Splash.PREF_KEY_CITY_NAME,
								Splash.PREF_KEY_CITY_NAME_default))
				.setMessage(
						"All Data of previous city will be delete!!Need Internet to update city");

		// Yes resets the saved city name to its default value, closes this screen and opens
		// Splash.
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ramzan_pref
						.edit()
						.putString(Splash.PREF_KEY_CITY_NAME,
								Splash.PREF_KEY_CITY_NAME_default).commit();
				finish();
				startActivity(new Intent(Display_activity.this, Splash.class));
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}


	public void onChangeDate(View v) {

		pickerDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int monthOfYear,
					final int dayOfMonth) {

				// Moving c first means the heading shows the picked day whichever way the timings
				// arrive.
				c.set(year, monthOfYear, dayOfMonth);

				// Zero-padded like the stored dates. For example, 7 March 2013 becomes "03/07/2013".
				HashMap<String, String> map = dh.getTimeByDate((monthOfYear < 9 ? "0" : "")
						+ (monthOfYear + 1) + "/" + (dayOfMonth <= 9 ? "0" : "") + dayOfMonth + "/" + year);
				final Calendar cc = Calendar.getInstance();
				// The day after the pick, used as the end of the fetch range; Calendar rolls it
				// over, so day 31 of a 31-day month becomes day 1 of the next month.
				cc.set(year, monthOfYear, dayOfMonth + 1);


				// A stored row is drawn at once; otherwise the service is asked on a background
				// thread.
				if (!map.isEmpty())
					updateScreen(map);

                else {

					new AsyncTask<Void, Void, Void>() {
						ArrayList<HashMap<String, String>> newlist;
						ProgressDialog pd;
                        @Override
						protected void onPreExecute() {
							super.onPreExecute();
							pd = new ProgressDialog(Display_activity.this);
							pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
							pd.setMessage("Getting Timings...");
							pd.show();
						}

						@Override
						protected Void doInBackground(Void... params) {
							// Network call off the UI thread; unlike the lookup key, these dates
							// are not zero-padded, so month index 5 and day 4 become "6/4/"
							// followed by the year.
							newlist = sf.getDataForRamazan(
									ramzan_pref.getString(
											Splash.PREF_KEY_CITY_NAME,
											Splash.PREF_KEY_CITY_NAME_default),
									(monthOfYear + 1) + "/" + dayOfMonth + "/"
											+ year, (cc.get(Calendar.MONTH) + 1)
											+ "/" + cc.get(Calendar.DAY_OF_MONTH)
											+ "/" + cc.get(Calendar.YEAR));

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							// null means the call threw and is read here as no connection; an
							// empty list shows nothing and no toast. Only the first row is drawn,
							// and this method does not write it to the database.
							if (newlist != null) {
								if (newlist.size() > 0) {
									HashMap<String, String> newmap = newlist
											.get(0);

									if (newmap == null || newmap.isEmpty())
										showToast("No Data for this date...");
									else
										updateScreen(newmap);

								}
							} else {
								showToast("Need Internet Connection...");
							}
							// The progress dialog is dismissed on every path once the fetch ends.
							pd.dismiss();
						}
					}.execute();

				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

		pickerDate.show();

	}


    @Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit App !").setMessage("Close Application ?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                // Choosing to stay shows a full-page ad before the dialog closes.
                ad.startFullPageAd();
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}


    // Toast Message function

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public String getMonth(int month) {
		// month is a Calendar.MONTH index from 0 to 11; the name follows the default locale.
		return new DateFormatSymbols().getMonths()[month];
	}

	public Typeface getTypeface() {
		// Each call loads a new Typeface from assets, and updateScreen calls it once per view.
		return Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	public Typeface getTypefaceBold() {
		return Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
	}

}
