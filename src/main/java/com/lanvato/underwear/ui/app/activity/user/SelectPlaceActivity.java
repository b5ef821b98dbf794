/*
 * Lets the user pick a region from a bundled XML tree of countries, provinces and cities and
 * writes the choice straight into the current user's place. initData parses the asset into
 * countryList, keeps the first country in mCountry and, at province level, lists its provinces.
 * Tapping a province that has cities redraws the same LinearLayout as a city list and remembers it
 * in mProvince; tapping one without cities stores the country and province names and closes.
 * Tapping a city stores the province and city names, sets RESULT_OK with an empty intent and
 * closes.
 */
package com.lanvato.underwear.ui.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.user.Country;
import com.lanvato.underwear.model.user.Province;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SelectPlaceActivity extends BoogieBaseActivity {
	public static final String TAG = SelectPlaceActivity.class.getSimpleName();

	/**
	 * Extra keys; INTENT_LEVEL picks which list initData shows first.
	 */
	public static String INTENT_LEVEL = "intent_level";
	public static String INTENT_COUNTRY = "intent_country";
	public static String INTENT_PROVINCE = "intent_province";

	public static final int LEVEL_COUNTRY = 0;
	public static final int LEVEL_PROVINCE = 1;
	public static final int LEVEL_CITY = 2;

	private LinearLayout view_region_list;

	private int level = LEVEL_COUNTRY;
	private Country mCountry;
	private Province mProvince;
	private ArrayList<Country> countryList;
	private ArrayList<Province> provinceArray = new ArrayList<Province>();

	/**
	 * Fetched once when the activity is constructed; selections are written onto this object
	 * rather than into the result intent.
	 */
	private User user = App.getInstance().getLogicManager().getUserLogic().getMe();

	private View.OnClickListener onLeftTitleBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
		initData();

	}

	private void initUI() {

		setContentFrameView(R.layout.activity_select_place);
		setTitleName("选择地区");

		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onLeftTitleBtnListener);

		view_region_list = (LinearLayout) findViewById(R.id.view_region_list);
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();

		// Defaults to LEVEL_PROVINCE when the key is missing; the starting intent must carry some
		// extras, since getExtras() is used directly.
		level = extras.getInt((INTENT_LEVEL), LEVEL_PROVINCE);

		try {
			countryList = parseCountrys();
			// Only the first country in the file is ever used for the lists below.
			mCountry = countryList.get(0);
		} catch (IOException e) {

			e.printStackTrace();
		}

		switch (level) {
		case LEVEL_COUNTRY:
			try {
				countryList = parseCountrys();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case LEVEL_PROVINCE:
			if (mCountry != null) {
				provinceArray = mCountry.getProvinceArray();
			}
			break;
		case LEVEL_CITY:
			if (mCountry != null) {
			}
			break;
		default:
			break;
		}
		// Only the LEVEL_PROVINCE branch fills provinceArray; for the other levels the initial
		// empty list is shown.
		showProvince(provinceArray);
	}

	private void showProvince(ArrayList<Province> list) {
		// Clearing first lets the same container be reused for the province list and then the city
		// list.
		view_region_list.removeAllViews();
		int length = list.size();
		if (list == null || length < 1) {
			return;
		}
		for (int i = 0; i < length; i++) {

			View item = View.inflate(this, R.layout.view_place_item, null);
			TextView text_location = (TextView) item.findViewById(R.id.text_location);
			final ImageView image_jumper = (ImageView) item.findViewById(R.id.image_jumper);
			final Province province = list.get(i);
			text_location.setText(province.getProvince());
			if (!province.isThreeLevelEnable()) {
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the
				// arrow shows.
				image_jumper.setVisibility(View.INVISIBLE);
			}
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (province.isThreeLevelEnable()) {
						// Switching to city mode records the province so the city click handler
						// can store its name.
						level = LEVEL_CITY;
						mProvince = province;
						showCity(province.getCityArray());
					} else {
						// For a province without cities the country name goes into the place's
						// province field and the province name into its city field.
						user.getPlace().setProvince(mCountry.getCountry());
						user.getPlace().setCity(province.getProvince());
						finish();
					}
				}
			});
			view_region_list.addView(item);
		}
	}

	private void showCity(ArrayList<String> list) {
		view_region_list.removeAllViews();
		int length = list.size();
		if (list == null || length < 1) {
			return;
		}
		for (int i = 0; i < length; i++) {

			View item = View.inflate(this, R.layout.view_place_item, null);
			TextView text_location = (TextView) item.findViewById(R.id.text_location);
			ImageView image_jumper = (ImageView) item.findViewById(R.id.image_jumper);
			image_jumper.setVisibility(View.INVISIBLE);
			final String city = list.get(i);
			text_location.setText(city);

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					user.getPlace().setProvince(mProvince.getProvince());
					user.getPlace().setCity(city);
					Intent intent = new Intent();
					// The result intent carries no data; the caller must read the choice back from
					// the user object.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			view_region_list.addView(item);
		}
	}

	// Reads the country / province / city tree from the bundled assets file.
	private ArrayList<Country> parseCountrys() throws IOException {

		InputStream is = null;
		ArrayList<Country> countryList = new ArrayList<Country>();
		try {
			is = getAssets().open("city/citys.xml");
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Expects countrys, country(name), province(name) and city(text) elements; the outer loop
		// reads countries until the countrys end tag, the middle one provinces until the country
		// end tag, the inner one cities until the next event named province.
		if (is != null) try {
			XmlStreamReader reader = new XmlStreamReader(is);
			for (;;) {
				int type = reader.next();
				String tagname = reader.getName();

				if (type == XmlPullParser.START_TAG && tagname.equals("country")) {
					Country mCountry = new Country();
					mCountry.setCountry(reader.getAttribute("name"));

					ArrayList<Province> provinceList = new ArrayList<Province>();
					for (;;) {
						reader.next();
						tagname = reader.getName();
						// Events with a null name are skipped so the equals checks below do not
						// run on them.
						if (tagname == null) {
							continue;
						}
						if (reader.getType() == XmlPullParser.START_TAG && tagname.equals("province")) {
							Province p = new Province();
							p.setProvince(reader.getAttribute("name"));

							ArrayList<String> cityList = new ArrayList<String>();
							for (;;) {
								reader.next();

								tagname = reader.getName();
								if (tagname == null) {
									continue;
								}
								if (reader.getType() == XmlPullParser.START_TAG && tagname.equals("city")) {
									String city = parseText(reader);
									if (city != null) {
										// A province becomes three-level once any city is read, so
										// one with no city elements stays two-level and is
										// selected directly.
										p.setThreeLevelEnable(true);
										cityList.add(city);
									}

								} else if (tagname.equals("province")) {
									break;
								}
							}
							p.setCityArray(cityList);
							provinceList.add(p);

						} else if (reader.getType() == XmlPullParser.END_TAG && tagname.equals("country")) {

							break;
						}
					}
					mCountry.setProvinceArray(provinceList);
					countryList.add(mCountry);
				} else if (type == XmlPullParser.END_TAG && reader.getName().equals("countrys")) {
					break;
				}
			}
		} finally {
			// Closes the asset stream whether parsing ends normally or by an exception.
			is.close();
		}
		return countryList;
	}

	private String parseText(XmlStreamReader reader) throws IOException {
		// Called while positioned on a city start tag; reads forward and joins every text event
		// until the next event with the same name, the closing tag, so city text "a" followed by
		// "b" returns "ab".
		String endTagName = reader.getName();
		StringBuffer str = new StringBuffer("");

		int t = reader.next();

		while (!endTagName.equals(reader.getName())) {
			if (t == XmlPullParser.TEXT) {
				str.append(reader.getText());
			}
			t = reader.next();

		}
		return str.toString();
	}
}
