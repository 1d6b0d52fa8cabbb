/*
 * Tests share this setup: a fresh Calculator per test under Robolectric, with keys found in the
 * panel by label and clicked in turn.
 */
package com.drararo.iphonecalculator;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.drararo.view.IphoneEditText;

/** Starts Calculator, as its launcher does, and clicks its keys by their labels. */
@RunWith(RobolectricTestRunner.class)
public abstract class CalculatorTestCase {
	protected Calculator mCalculator;
	protected IphoneEditText mDisplay;

	@Before
	public void start() {
		// The flag is static, so a value left by one test would otherwise reach the next.
		Logic.isClickBasicOperator = false;
		mCalculator = Robolectric.setupActivity(Calculator.class);
		mDisplay = mCalculator.findViewById(R.id.display);
	}

	/** Clicks the keys labelled as given, separated by spaces, and returns the display's text. */
	protected String press(String labels) {
		// Labels are split on spaces, so a label containing a space cannot be pressed.
		for (String label : labels.split(" ")) {
			key(label).performClick();
		}
		return mDisplay.getText().toString();
	}

	/**
	 * Labels change after 2nd and Deg/Rad, so a key is found by its current text; no match fails
	 * the test.
	 */
	protected Button key(String label) {
		ViewGroup panel = mCalculator.findViewById(R.id.panelswitch);
		for (int row = 0; row < panel.getChildCount(); row++) {
			ViewGroup keys = (ViewGroup) panel.getChildAt(row);
			for (int i = 0; i < keys.getChildCount(); i++) {
				Button key = (Button) keys.getChildAt(i);
				if (key.getText().toString().equals(label)) {
					return key;
				}
			}
		}
		throw new AssertionError("No key " + label);
	}
}
