/*
 * Lets the user edit one line of text and hands it back to the calling activity as a result. The
 * caller supplies a type, a title and starting text as intent extras, which initUI reads into the
 * title bar and the edit field. The right title button first trims the field into resultValue and
 * then, for the known types, submitNormal returns it under RESULT_INTENT_CONTENT with RESULT_OK.
 * The left button finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package com.lanvato.underwear.ui.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;

public class InputActivity extends BoogieBaseActivity {

	public static final int INTENT_TYPE_BACK = -1;

	public static final int INTENT_TYPE_USER_NICK = 1;
	public static final int INTENT_TYPE_USER_SIG = 2;

	public static final String INTENT_TYPE_VALUE = "intent_type_value";

	public static final String RESULT_INTENT_CONTENT = "result_intent_content";

	public static final String INTENT_KEY_TITLE_NAME = "title_name";
	public static final String INTENT_KEY_HINT = "intent_hint";

	private EditText edit_input;

	private String title;
	private String hint;
	private String resultValue;

	/**
	 * Stays INTENT_TYPE_BACK when the caller passes no type extra, which still lets the save
	 * button return the text.
	 */
	private int intentType = INTENT_TYPE_BACK;

	private LogicManager logicManager = App.getInstance().getLogicManager();

	private View.OnClickListener onLeftTitleButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onRightTitlebuttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Must run before submitNormal so that resultValue holds the field's current text
			// rather than null.
			checkValues();
			switch (intentType) {
			case INTENT_TYPE_USER_NICK:
				submitNormal();
				break;
			case INTENT_TYPE_USER_SIG:
				submitNormal();
				break;
			case INTENT_TYPE_BACK:
				submitNormal();
				break;
			// Any type other than the three constants neither sets a result nor closes the screen.
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		setContentFrameView(R.layout.activity_input_layout);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onLeftTitleButtonClickListener);
		setRightButtonVisibility(true);
		setRightButtonImage(0);
		setRightButtonText(R.string.save);
		setOnRightTitleDoneButtonClickListener(onRightTitlebuttonClickListener);

		edit_input = (EditText) findViewById(R.id.edit_input);
		intentType = getIntent().getIntExtra(INTENT_TYPE_VALUE, INTENT_TYPE_BACK);
		title = getIntent().getStringExtra(INTENT_KEY_TITLE_NAME);
		if (!TextUtils.isEmpty(title)) {
			setTitleName(title);
		}

		hint = getIntent().getStringExtra(INTENT_KEY_HINT);

		if (!TextUtils.isEmpty(hint)) {
			// The hint extra becomes the field's real text, not a greyed hint, so saving without
			// edits returns it unchanged.
			edit_input.setText(hint);
		}

	}

	@Override
	protected void handleStateMessage(Message msg) {

	}

	private void checkValues() {
		// Trimming turns "  abc " into "abc"; a blank field yields an empty string, which is still
		// returned.
		resultValue = edit_input.getText().toString().trim();
	}

	private void submitNormal() {

		Intent intent = new Intent();
		intent.putExtra(RESULT_INTENT_CONTENT, resultValue);
		setResult(RESULT_OK, intent);
		finish();
	}

}
