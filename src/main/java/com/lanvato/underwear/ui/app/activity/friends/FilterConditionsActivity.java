/*
 * Lets the user pick a friend filter by gender, device and online time, then returns it to the
 * caller. initData turns the FilterData passed in the intent into three selected button ids.
 * refreshUI paints the chosen button of each group with filter_select and the rest white. The
 * shared click listener moves a group's selection and repaints only that group. The confirm title
 * button runs saveFilterData, which writes the selections back into the FilterData and returns it
 * with RESULT_OK. The back button finishes without setting a result.
 */
package com.lanvato.underwear.ui.app.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanvato.underwear.R;
import com.lanvato.underwear.model.friends.FilterData;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;

public class FilterConditionsActivity extends BoogieBaseActivity {
	/**
	 * Extra key under which the caller passes the current FilterData. It may be absent, which
	 * leaves every group unselected.
	 */
	public static final String INTENT_KEY_FILTER_DATA = "intent_filter_data";
	/**
	 * Extra key of the edited FilterData returned with RESULT_OK.
	 */
	public static final String INTENT_RESULT_FILTER_DATA = "intent_result_filter_data";

	// 性别按钮
	private Button button_all_gender;
	private Button button_male;
	private Button button_female;
	// 设备按钮
	private Button button_all_dev;
	private Button button_dev;
	private Button button_undev;
	// 时间按钮
	private Button button_15m;
	private Button button_one_hour;
	private Button button_one_day;
	private Button button_three_days;
	// 当前选择
	private int selectGenderId;
	private int selectTimeId;
	private int selectDevId;
	/**
	 * The object passed in, edited in place on confirm. It stays null until saveFilterData creates
	 * one when the intent carried none.
	 */
	private FilterData filterData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initUI must run before initData, because initData reads ids from the button fields that
		// initUI fills.
		super.onCreate(savedInstanceState);
		
		// 界面初始化
		initUI();
		// 数据初始化
		initData();
		// 刷新UI
		refreshUI();
	}
	
	/**
	 * 界面初始化
	 */
	private void initUI() {
		setContentFrameView(R.layout.activity_filter_conditions);
		setTitleName(R.string.custom);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onClickListener);
		
		setRightButtonVisibility(true);
		setRightButtonImage(0);
		setRightButtonText(R.string.confirm);
		setOnRightTitleDoneButtonClickListener(onClickListener);
		
		button_all_gender = (Button) findViewById(R.id.button_all_gender);
		button_male = (Button) findViewById(R.id.button_male);
		button_female = (Button) findViewById(R.id.button_female);
		button_all_dev = (Button) findViewById(R.id.button_all_dev);
		button_dev = (Button) findViewById(R.id.button_dev);
		button_undev = (Button) findViewById(R.id.button_undev);
		button_15m = (Button) findViewById(R.id.button_15m);
		button_one_hour = (Button) findViewById(R.id.button_one_hour);
		button_one_day = (Button) findViewById(R.id.button_one_day);
		button_three_days = (Button) findViewById(R.id.button_three_days);
		
		button_all_gender.setOnClickListener(onClickListener);
		button_male.setOnClickListener(onClickListener);
		button_female.setOnClickListener(onClickListener);
		button_all_dev.setOnClickListener(onClickListener);
		button_dev.setOnClickListener(onClickListener);
		button_undev.setOnClickListener(onClickListener);
		button_15m.setOnClickListener(onClickListener);
		button_one_hour.setOnClickListener(onClickListener);
		button_one_day.setOnClickListener(onClickListener);
		button_three_days.setOnClickListener(onClickListener);
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		// 获得传递过来的数据对象
		filterData = (FilterData) getIntent().getSerializableExtra(INTENT_KEY_FILTER_DATA);
		if (filterData != null) {
			// 性别处理
			switch (filterData.getGender()) {
			// Any gender other than MALE or FEMALE selects the all button, so a saved UNKNOW comes
			// back as that button.
			case MALE:
				selectGenderId = button_male.getId();
				break;
			case FEMALE:
				selectGenderId = button_female.getId();
				break;
			default:
				selectGenderId = button_all_gender.getId();
				break;
			}
			
			// 设备处理
			switch(filterData.getDev()) {
			// Device uses 0 for without and 1 for with. Any other value, such as the -1 written on
			// save, selects the all button.
			case 0:
				selectDevId = button_undev.getId();
				break;
			case 1:
				selectDevId = button_dev.getId();
				break;
			default:
				selectDevId = button_all_dev.getId();
			}
			
			// 上线时间
			switch (filterData.getTime()) {
			// Time is matched on the number. 15 selects the 15-minute button whatever the unit,
			// and 3 selects three days, while 1 needs the unit to tell an hour from a day.
			case 15:
				selectTimeId = button_15m.getId();
				break;
			// For example, time 1 with unit "d" selects button_one_day, and saveFilterData turns
			// that back into 1 and "d". A unit other than "h" or "d" leaves no time button chosen.
			case 1:
				String unit = filterData.getUnit();
				if (unit.equals("h")) {
					selectTimeId = button_one_hour.getId();
				} else if (unit.equals("d")) {
					selectTimeId = button_one_day.getId();
				}
				break;
			case 3:
				selectTimeId = button_three_days.getId();
				// Values with no case, including the 0 saved for no time, leave selectTimeId at 0
				// and no time button highlighted.
				break;
			}
		}
	}
	
	/**
	 * 刷新UI
	 */
	private void refreshUI() {
		// 性别UI刷新
		refreshGenderUI();
		
		// 刷新设备UI
		refreshDevUI();
		
		// 刷新上线时间
		refreshTimeUI();
	}
	
	private void refreshTimeUI() {
		// The selection fields hold ids read from these buttons, which equal the R.id values the
		// buttons were found by, so they can be switched on the R.id constants.
		switch (selectTimeId) {
		case R.id.button_15m:
			button_15m.setBackgroundColor(getResources().getColor(R.color.filter_select));
			button_one_hour.setBackgroundColor(getResources().getColor(R.color.white));
			button_one_day.setBackgroundColor(getResources().getColor(R.color.white));
			button_three_days.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.button_one_hour:
			button_15m.setBackgroundColor(getResources().getColor(R.color.white));
			button_one_hour.setBackgroundColor(getResources().getColor(R.color.filter_select));
			button_one_day.setBackgroundColor(getResources().getColor(R.color.white));
			button_three_days.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.button_one_day:
			button_15m.setBackgroundColor(getResources().getColor(R.color.white));
			button_one_hour.setBackgroundColor(getResources().getColor(R.color.white));
			button_one_day.setBackgroundColor(getResources().getColor(R.color.filter_select));
			button_three_days.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.button_three_days:
			button_15m.setBackgroundColor(getResources().getColor(R.color.white));
			button_one_hour.setBackgroundColor(getResources().getColor(R.color.white));
			button_one_day.setBackgroundColor(getResources().getColor(R.color.white));
			button_three_days.setBackgroundColor(getResources().getColor(R.color.filter_select));
			break;
		// Reached when selectTimeId is 0 or unmatched, and paints all four buttons white.
		default:
			button_15m.setBackgroundColor(getResources().getColor(R.color.white));
			button_one_hour.setBackgroundColor(getResources().getColor(R.color.white));
			button_one_day.setBackgroundColor(getResources().getColor(R.color.white));
			button_three_days.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * 刷新设备UI
	 */
	private void refreshDevUI() {
		// Same scheme for the three device buttons: exactly one is highlighted when a selection
		// exists, none otherwise.
		switch (selectDevId) {
		case R.id.button_all_dev:
			button_all_dev.setBackgroundColor(getResources().getColor(R.color.filter_select));
			button_dev.setBackgroundColor(getResources().getColor(R.color.white));
			button_undev.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.button_dev:
			button_all_dev.setBackgroundColor(getResources().getColor(R.color.white));
			button_dev.setBackgroundColor(getResources().getColor(R.color.filter_select));
			button_undev.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.button_undev:
			button_all_dev.setBackgroundColor(getResources().getColor(R.color.white));
			button_dev.setBackgroundColor(getResources().getColor(R.color.white));
			button_undev.setBackgroundColor(getResources().getColor(R.color.filter_select));
			break;
		default:
			button_all_dev.setBackgroundColor(getResources().getColor(R.color.white));
			button_dev.setBackgroundColor(getResources().getColor(R.color.white));
			button_undev.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * 性别按钮刷新
	 */
	private void refreshGenderUI() {
		// Same scheme for the three gender buttons.
		switch (selectGenderId) {
		case R.id.button_all_gender:
			button_all_gender.setBackgroundColor(getResources().getColor(R.color.filter_select));
			button_male.setBackgroundColor(getResources().getColor(R.color.white));
			button_female.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.button_male:
			button_all_gender.setBackgroundColor(getResources().getColor(R.color.white));
			button_male.setBackgroundColor(getResources().getColor(R.color.filter_select));
			button_female.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.button_female:
			button_all_gender.setBackgroundColor(getResources().getColor(R.color.white));
			button_male.setBackgroundColor(getResources().getColor(R.color.white));
			button_female.setBackgroundColor(getResources().getColor(R.color.filter_select));
			break;
		default:
			button_all_gender.setBackgroundColor(getResources().getColor(R.color.white));
			button_male.setBackgroundColor(getResources().getColor(R.color.white));
			button_female.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * One listener serves the ten filter buttons and both title buttons, dispatching on the
	 * clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.button_all_gender:
				// The check skips repainting when the chosen button is tapped again. A group
				// cannot be cleared once something is chosen, only moved to another button in it.
				if (selectGenderId != button_all_gender.getId()) {
					selectGenderId = button_all_gender.getId();
					refreshGenderUI();
				}
				break;
			case R.id.button_male:
				if (selectGenderId != button_male.getId()) {
					selectGenderId = button_male.getId();
					refreshGenderUI();
				}
				break;
			case R.id.button_female:
				if (selectGenderId != button_female.getId()) {
					selectGenderId = button_female.getId();
					refreshGenderUI();
				}
				break;
			case R.id.button_all_dev:
				if (selectDevId != button_all_dev.getId()) {
					selectDevId = button_all_dev.getId();
					refreshDevUI();
				}
				break;
			case R.id.button_dev:
				if (selectDevId != button_dev.getId()) {
					selectDevId = button_dev.getId();
					refreshDevUI();
				}
				break;
			case R.id.button_undev:
				if (selectDevId != button_undev.getId()) {
					selectDevId = button_undev.getId();
					refreshDevUI();
				}
				break;
			case R.id.button_15m:
				if (selectTimeId != button_15m.getId()) {
					selectTimeId = button_15m.getId();
					refreshTimeUI();
				}
				break;
			case R.id.button_one_hour:
				if (selectTimeId != button_one_hour.getId()) {
					selectTimeId = button_one_hour.getId();
					refreshTimeUI();
				}
				break;
			case R.id.button_one_day:
				if (selectTimeId != button_one_day.getId()) {
					selectTimeId = button_one_day.getId();
					refreshTimeUI();
				}
				break;
			case R.id.button_three_days:
				if (selectTimeId != button_three_days.getId()) {
					selectTimeId = button_three_days.getId();
					refreshTimeUI();
				}
				break;
			// Back closes without setResult, so the caller receives the default cancelled result
			// and nothing is saved.
			case R.id.button_title_left:
				// 关闭本界面
				FilterConditionsActivity.this.finish();
				break;
			case R.id.button_title_right:
				// 保存数据
				saveFilterData();
				// saveFilterData runs before the Intent is built, so the extra carries the updated
				// object.
				Intent data = new Intent();
				data.putExtra(INTENT_RESULT_FILTER_DATA, filterData);
				setResult(RESULT_OK, data);
				// 关闭本界面
				FilterConditionsActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * 保存过滤条件数据
	 */
	private void saveFilterData() {

		// With no filter from the caller, a fresh one is made here, so the returned extra is never
		// null. Each group below sets its field in every branch, defaults included, so the stored
		// gender, time, unit and dev depend only on the current selections.
		if (filterData == null) {
			filterData = new FilterData();
		}
		// 重置数据
		filterData.resetData();
		
		// 性别处理
		switch (selectGenderId) {
		case R.id.button_male:
			filterData.setGender(Gender.MALE);
			break;
		case R.id.button_female:
			filterData.setGender(Gender.FEMALE);
			break;
		default:
			filterData.setGender(Gender.UNKNOW);
			break;
		}
		
		// 上线时间
		switch (selectTimeId) {
		// 15 minutes is stored as 15 with unit "m". The two day buttons share unit "d" and differ
		// only in count, 1 or 3.
		case R.id.button_15m:
			filterData.setTime(15);
			filterData.setUnit("m");
			break;
		case R.id.button_one_hour:
			filterData.setTime(1);
			filterData.setUnit("h");
			break;
		case R.id.button_one_day:
			filterData.setTime(1);
			filterData.setUnit("d");
			break;
		case R.id.button_three_days:
			filterData.setTime(3);
			filterData.setUnit("d");
			break;
		default:
			// Nothing chosen stores time 0 with an empty unit, which initData later maps to no
			// time button.
			filterData.setTime(0);
			filterData.setUnit("");
			break;
		}
		
		// 设备处理
		switch(selectDevId) {
		// Device 1 means with and 0 means without. The default -1 stands for all, which initData
		// maps back to the all button.
		case R.id.button_dev:
			filterData.setDev(1);
			break;
		case R.id.button_undev:
			filterData.setDev(0);
			break;
		default:
			filterData.setDev(-1);
			break;
		}
	}
	
}
