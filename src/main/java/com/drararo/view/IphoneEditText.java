/*
 * Turns a calculator display field into a copy-and-paste target: a quick double tap, a press held
 * over two seconds, or a long click opens a popup holding Copy and Paste above or below the field.
 * Opening the menu paints the field and its parent LinearLayout with a blue background, and the
 * popup's dismiss listener paints both back. Copy puts the whole text on the clipboard, Paste
 * replaces the whole text with the clipboard's, and both then close the menu.
 */
package com.drararo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drararo.iphonecalculator.R;

public class IphoneEditText extends EditText implements View.OnTouchListener,
		View.OnLongClickListener {

	private final String TAG = "IphoneCopyableTextView";

	private final boolean DEBUG = true;

	private IphoneMenuPopupWindow mMenuPopwindow;
	private boolean mShowMenuable;

	/**
	 * Public flag raised on every paste and not cleared anywhere in this class.
	 */
	public boolean paste = false;

	/**
	 * Skips init, so no menu or listeners are set up for a view built this way.
	 */
	public IphoneEditText(Context context) {
		super(context);
	}

	public IphoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public IphoneEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Builds the popup with exactly Copy then Paste, in that left-to-right order, and registers
	 * this view as its own touch and long-click listener.
	 */
	private void init(Context context, AttributeSet attrs) {
		mShowMenuable = true;
		this.setClickable(true);
		mMenuPopwindow = new IphoneMenuPopupWindow(context);
		mMenuPopwindow.cleanMenuItems();
		mMenuPopwindow.addMenuItemByTag(IphoneMenuPopupWindow.TAG_BUTTON_COPY);
		mMenuPopwindow.addMenuItemByTag(IphoneMenuPopupWindow.TAG_BUTTON_PASTE);
		mMenuPopwindow
				.setOnIphoneMenusSelectListener(new IphoneMenuPopupWindow.OnIphoneMenusSelectListener() {
					@Override
					public void onSelectallMenuSelected() {
					}

					@Override
					public void onSelectMenuSelected() {
					}

					@Override
					public void onPasteMenuSelected() {
						// Overwrites the whole text rather than inserting at the cursor; an empty
						// clipboard leaves the text as it is but still closes the menu.
						paste = true;
						ClipboardManager clip = (ClipboardManager) getContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						CharSequence text = clip.getText();

						if (!TextUtils.isEmpty(text)) {
							setText(text);
						}
						dismissMenu();
					}

					@Override
					public void onCutMenuSelected() {
					}

					@Override
					public void onCopyMenuSelected() {
						// Copies the entire text, not a selection; with empty text the clipboard
						// is left untouched.
						CharSequence text = getText();
						if (!TextUtils.isEmpty(text)) {
							ClipboardManager clip = (ClipboardManager) getContext()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(getText());
						}
						dismissMenu();
					}
				});

		// However the popup closes, the display and its row take their normal background again.
		// The parent is cast to LinearLayout, so this view must sit directly inside one.
		mMenuPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				LinearLayout view = (LinearLayout) getParent();
				view.setBackgroundResource(R.drawable.iphonecalculator_bg_top);
				setBackgroundResource(R.drawable.iphonecalculator_bg_top);
			}
		});

		setOnTouchListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
	}

	public void setLongClickBackgroundDrawable(Drawable d) {
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (DEBUG) {
			Log.d(TAG, "onWindowFocusChanged");
		}
		// Any gain or loss of window focus closes the menu.
		if (mMenuPopwindow != null) {
			dismissMenu();
		}
	}

	/**
	 * Backgrounds are restored, by the popup's dismiss listener, only if the popup was showing.
	 */
	public void dismissMenu() {
		if (mMenuPopwindow.isShowing()) {
			mMenuPopwindow.dismiss();
		}
	}

	/**
	 * Does nothing when disabled or when the text is empty; if the popup is already showing it is
	 * only refreshed, but the blue highlight is reapplied either way.
	 */
	public void showMenu() {
		if (mShowMenuable) {
			if (DEBUG) {
				Log.d(TAG, "showIphoneMenu");
			}
			if (!TextUtils.isEmpty(getText())) {
				if (mMenuPopwindow.isShowing()) {
					mMenuPopwindow.update();
				} else {
					mMenuPopwindow.showPopupWindowAlignParentAboveOrBelow(this);
				}

				LinearLayout view = (LinearLayout) this.getParent();
				view.setBackgroundResource(R.drawable.iphonecalculator_bgblue_top);
				this.setBackgroundResource(R.drawable.iphonecalculator_bgblue_top);
			}
		}
	}

	/**
	 * Lets a host forward touches; returns true only when the touch fell outside a showing menu
	 * and closed it.
	 */
	public boolean updateIphoneMenu(MotionEvent event) {
		return mMenuPopwindow.updateIphoneMenuPopupWindow(event);
	}

	/**
	 * Any key closes a showing menu; returns true when that happened.
	 */
	public boolean updateIphoneMenu(int keyCode, KeyEvent event) {
		return mMenuPopwindow.updateIphoneMenuPopupWindow(keyCode, event);
	}

	public void setShowMenuable(boolean value) {
		mShowMenuable = value;
		if (!mShowMenuable) {
			dismissMenu();
		}
	}

	public boolean isShowMenuEnable() {
		return mShowMenuable;
	}

	/**
	 * Static, so the tap counter and timestamps are shared by every instance of this view.
	 */
	static long firClick = 0;
	static long secClick = 0;
	static int count = 0;
	

	/**
	 * Each second press resets the count. For example, presses at 0 ms and 600 ms open the menu
	 * since 600 < 1000, while presses at 0 ms and 1500 ms only reset the count.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();

				dismissMenu();

			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				if (secClick - firClick < 1000) {
					showMenu();
				}

				count = 0;

				// The release below measures the hold from this latest press.
				firClick = secClick;
				secClick = 0;
			}
		}
		else if(MotionEvent.ACTION_UP == event.getAction()){
			secClick = System.currentTimeMillis();
			if(secClick - firClick > 2000){
				showMenu();
			}
			secClick = 0;
		}
		// Returning true consumes every touch, so EditText's own touch handling, such as cursor
		// placement, does not run for this view.
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		showMenu();
		return true;
	}
}
