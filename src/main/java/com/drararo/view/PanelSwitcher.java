/*
 * A LinearLayout whose direct children are rows of keys, built from layout attributes.
 */
package com.drararo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The view that holds the keypad's panels, one row of keys after another.
 */
public class PanelSwitcher extends LinearLayout {

	public PanelSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
