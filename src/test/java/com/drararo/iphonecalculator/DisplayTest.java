/*
 * Drives the display through the Activity as a user would: clicks, long clicks, touches and key
 * events sent to dispatchTouchEvent and dispatchKeyEvent. Robolectric's shadows report the latest
 * popup, the clipboard and which drawable a background came from. The tests cover copy and paste
 * through the popup, what closes it, the double tap that opens it, and hardware keys that
 * calculate, walk the history and move the cursor.
 */
package com.drararo.iphonecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class DisplayTest extends CalculatorTestCase {
	private ClipboardManager clipboard() {
		return (ClipboardManager) mCalculator.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private PopupWindow latestPopup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private PopupWindow longClickDisplay() {
		mDisplay.performLongClick();
		return latestPopup();
	}

	/** Sends a touch through the Activity at the view's top left corner. */
	private void touch(View view, int action) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Down and event times are 0; the one-pixel offset lands inside the view.
		mCalculator.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
	}

	private void clickMenu(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	private void assertBackground(int drawable) {
		// The display and its parent row must share the drawable: blue while the popup is open,
		// plain once it closes.
		assertEquals(drawable, Shadows.shadowOf(mDisplay.getBackground()).getCreatedFromResId());
		View row = (View) mDisplay.getParent();
		assertEquals(drawable, Shadows.shadowOf(row.getBackground()).getCreatedFromResId());
	}

	private void type(int... keyCodes) {
		for (int keyCode : keyCodes) {
			// Each key is sent down and then up, as a real press would be.
			mCalculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			mCalculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	@Test
	public void copyAndPasteThroughThePopup() {
		press("1 0 0 + 2 3 =");
		PopupWindow popup = longClickDisplay();
		assertTrue(popup.isShowing());
		// A display with text gets a popup of two children, copy and paste.
		assertEquals(2, ((android.view.ViewGroup) popup.getContentView()).getChildCount());
		assertBackground(R.drawable.iphonecalculator_bgblue_top);
		clickMenu(popup, R.id.iphoneview_pop_menu_btn_copy);
		assertEquals("123", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(popup.isShowing());
		assertBackground(R.drawable.iphonecalculator_bg_top);

		clipboard().setPrimaryClip(ClipData.newPlainText(null, "42"));
		clickMenu(longClickDisplay(), R.id.iphoneview_pop_menu_btn_paste);
		assertEquals("42", mDisplay.getText().toString());
		// The pasted 42 serves as the operand, so adding 1 gives 43.
		assertEquals("43", press("+ 1 ="));
	}

	@Test
	public void pasteOfAnEmptyClipboardKeepsTheTextAndAnEmptyDisplayShowsNoPopup() {
		clipboard().setPrimaryClip(ClipData.newPlainText(null, ""));
		press("7");
		// An empty clip leaves "7" in place.
		clickMenu(longClickDisplay(), R.id.iphoneview_pop_menu_btn_paste);
		assertEquals("7", mDisplay.getText().toString());

		mDisplay.setText("");
		// An empty display opens no popup.
		assertFalse(longClickDisplay().isShowing());
	}

	@Test
	public void touchOutsideOrAKeyClosesThePopup() {
		press("5");
		PopupWindow popup = longClickDisplay();
		// A touch-down on a key outside the display closes the popup.
		touch(key("5"), MotionEvent.ACTION_DOWN);
		assertFalse(popup.isShowing());
		assertBackground(R.drawable.iphonecalculator_bg_top);

		popup = longClickDisplay();
		// Even Shift, which enters nothing, closes it.
		type(KeyEvent.KEYCODE_SHIFT_LEFT);
		assertFalse(popup.isShowing());
		assertBackground(R.drawable.iphonecalculator_bg_top);
	}

	private boolean touchDisplay(int action) {
		touch(mDisplay, action);
		PopupWindow popup = latestPopup();
		return popup != null && popup.isShowing();
	}

	@Test
	public void aDoubleTapOnTheDisplayOpensThePopupOnItsSecondPress() {
		press("8");
		touchDisplay(MotionEvent.ACTION_DOWN);
		// The first tap's release leaves the popup closed.
		assertFalse(touchDisplay(MotionEvent.ACTION_UP));
		assertTrue(touchDisplay(MotionEvent.ACTION_DOWN));
		// The second press opens it, and its own release does not close it.
		assertTrue(touchDisplay(MotionEvent.ACTION_UP));
	}

	@Test
	public void keysTypedOnTheDisplayAreCalculated() {
		// Typed keys reach Logic through the display's key listener, and Enter calculates.
		type(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PLUS, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER);
		assertEquals("5", mDisplay.getText().toString());
	}

	@Test
	public void equalAndCentreKeysCalculateToo() {
		type(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_EQUALS);
		assertEquals("42", mDisplay.getText().toString());
		// The minus continues from 42, and the D-pad centre acts like Enter.
		type(KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("40", mDisplay.getText().toString());
	}

	@Test
	public void upAndDownWalkThroughTheCalculationsUpToTheirEnds() {
		// Only = enters expressions, so the history holds "2+3" and "4×5".
		press("2 + 3 = 4 × 5 =");
		type(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("4×5", mDisplay.getText().toString());
		// The second up stops at the first entry.
		type(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("2+3", mDisplay.getText().toString());
		// The second down stops at the last entry.
		type(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("4×5", mDisplay.getText().toString());
		type(KeyEvent.KEYCODE_ENTER);
		assertEquals("20", mDisplay.getText().toString());
	}

	@Test
	public void leftAndRightMoveTheCursorAndAreEatenAtTheEnds() {
		press("1 2");
		// At the end, right is consumed and the cursor stays at 2.
		assertTrue(mCalculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
		assertEquals(2, mDisplay.getSelectionStart());
		type(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(mDisplay.getSelectionStart() < 2);
		mDisplay.setSelection(0);
		// At the start, left is consumed too.
		assertTrue(mCalculator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
	}
}
