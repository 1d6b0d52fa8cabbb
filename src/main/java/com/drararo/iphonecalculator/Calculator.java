/*
 * Builds the screen, then creates one Logic and one SoundManager and gives them, with the display
 * and the angle indicator, to a single EventListener that every panel key reports to. Each
 * touch-down and every key event reaches the display's popup handling before normal dispatch, so
 * the popup can close whichever view is hit.
 */
package com.drararo.iphonecalculator;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drararo.view.IphoneEditText;
import com.drararo.view.PanelSwitcher;

/**
 * The calculator's screen: joins the display, the Deg/Rad indicator and the keys to Logic through
 * EventListener. The clear, 2nd and Deg/Rad keys are handled here.
 */
public class Calculator extends Activity implements View.OnClickListener {
	/** The keys that 2nd swaps; each holds its other label as its tag. */
	private static final int[] SECOND_KEYS = { R.id.sin, R.id.cos, R.id.tan, R.id.ln,
			R.id.sinh, R.id.cosh, R.id.tanh, R.id.e_power_x };

	private IphoneEditText mDisplay;
	private TextView mDegTextView;
	private Button mClearButton;
	private Logic mLogic;
	private SoundManager mSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mDisplay = findViewById(R.id.display);
		mDegTextView = findViewById(R.id.deg);
		mClearButton = findViewById(R.id.clear);
		PanelSwitcher panelSwitcher = findViewById(R.id.panelswitch);
		mLogic = new Logic(this, mDisplay, mClearButton);
		mSound = new SoundManager(this);

		EventListener listener = new EventListener(this);
		listener.setSound(mSound);
		listener.setHandler(mLogic, panelSwitcher);
		listener.setShowresult(mDisplay);
		listener.setMDegTextView(mDegTextView);
		// Every direct child of the panel is taken as a row of keys and every child of a row as a
		// key, so a child that is not a ViewGroup would fail the cast.
		for (int row = 0; row < panelSwitcher.getChildCount(); row++) {
			ViewGroup keys = (ViewGroup) panelSwitcher.getChildAt(row);
			for (int key = 0; key < keys.getChildCount(); key++) {
				keys.getChildAt(key).setOnClickListener(listener);
			}
		}
		findViewById(R.id.del).setOnLongClickListener(listener);
		mDisplay.setOnKeyListener(listener);
		// These calls must come after the loop: a view holds one click listener, so they replace
		// the EventListener set on clear, 2nd and Deg/Rad, which are panel keys too.
		mClearButton.setOnClickListener(this);
		findViewById(R.id.second).setOnClickListener(this);
		findViewById(R.id.deg_rad).setOnClickListener(this);
	}

	@Override
	public void onClick(View key) {
		mSound.playKeyDown();
		mDisplay.dismissMenu();
		// Reading C, the key drops only the entry and keeps the pending sum and product; reading
		// AC, it drops those as well.
		if (key == mClearButton) {
			if (mClearButton.getText().toString().equals(getString(R.string.C))) {
				mLogic.clear(false);
			} else {
				mLogic.onClear();
			}
		} else if (key.getId() == R.id.second) {
			// Swapping text and tag twice restores every key, and the hint follows the label
			// shown.
			for (int id : SECOND_KEYS) {
				Button button = findViewById(id);
				CharSequence label = (CharSequence) button.getTag();
				button.setTag(button.getText());
				button.setText(label);
				button.setHint(label);
			}
		} else {
			// Only three keys have this listener, so anything else is Deg/Rad; indicator and key
			// trade texts, and pressing Rad leaves the indicator reading Rad and the key Deg.
			CharSequence mode = mDegTextView.getText();
			mDegTextView.setText(((Button) key).getText());
			((Button) key).setText(mode);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch that starts outside the popup closes it; the release of the touch that opened it
		// does not.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDisplay.updateIphoneMenu(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event, Shift included, reaches the popup handling first, whatever view has
		// focus.
		mDisplay.updateIphoneMenu(event.getKeyCode(), event);
		return super.dispatchKeyEvent(event);
	}
}
