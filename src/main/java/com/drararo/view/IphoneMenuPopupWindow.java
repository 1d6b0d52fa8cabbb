/*
 * Shows a horizontal strip of menu buttons in a popup window, placed above an anchor view or touch
 * point, or below it when there is no room above, and kept within the screen width. Callers first
 * empty the strip, then add buttons by tag, and the order of adds is the left-to-right order. Each
 * show measures the strip, picks the position, then gives each button a background for its slot
 * (left, center, right or single) with the arrow on the button under the anchor. Button clicks are
 * routed by tag to one listener, and hosts can forward touches and keys to close the popup.
 */
package com.drararo.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drararo.iphonecalculator.R;

public class IphoneMenuPopupWindow extends PopupWindow implements
		View.OnClickListener {

	private final String TAG = "IphoneMenuPopupWindow";
	private final boolean DEBUG = false;

	/**
	 * Tag values stored on the buttons and read back in onClick; they also select buttons in
	 * addMenuItemByTag.
	 */
	public static final int TAG_BUTTON_COPY = 0;
	public static final int TAG_BUTTON_PASTE = 1;
	public static final int TAG_BUTTON_CUT = 2;
	public static final int TAG_BUTTON_SELECTALL = 3;
	public static final int TAG_BUTTON_SELECT = 4;

	/**
	 * Screen size in pixels, read once when the popup is built; used to clamp the popup
	 * horizontally.
	 */
	private final int DISPLAY_WIDTH;
	private final int DISPLAY_HEIGHT;

	// view
	private LinearLayout mIphoneMenuPopupView;
	private Button mButtonCopy;
	private Button mButtonPaste;
	private Button mButtonCut;
	private Button mButtonSelectall;
	private Button mButtonSelect;
	/**
	 * Gap in pixels between the anchor and the popup, set to 5 in the constructor.
	 */
	private final int POPUPWINDOW_OFFSET_Y;

	// data
	private OnIphoneMenusSelectListener mOnIphoneMenusSelectListener;

	/**
	 * Chooses between above and below backgrounds; each show method sets it before
	 * setArrowMenuBackground runs, and that order is required.
	 */
	private boolean mShowAboveParent = true;

	public IphoneMenuPopupWindow(Context context) {
		super(context);
		DISPLAY_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
		DISPLAY_HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
		// Every button is found in the inflated strip, tagged and wired to this popup's onClick
		// whether or not it is later shown.
		mIphoneMenuPopupView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.iphoneview_menu_popupwindow_contentview,
						null);
		mButtonCopy = mIphoneMenuPopupView
				.findViewById(R.id.iphoneview_pop_menu_btn_copy);
		mButtonCopy.setTag(TAG_BUTTON_COPY);
		mButtonCopy.setOnClickListener(this);
		mButtonPaste = mIphoneMenuPopupView
				.findViewById(R.id.iphoneview_pop_menu_btn_paste);
		mButtonPaste.setTag(TAG_BUTTON_PASTE);
		mButtonPaste.setOnClickListener(this);
		mButtonCut = mIphoneMenuPopupView
				.findViewById(R.id.iphoneview_pop_menu_btn_cut);
		mButtonCut.setTag(TAG_BUTTON_CUT);
		mButtonCut.setOnClickListener(this);
		mButtonSelectall = mIphoneMenuPopupView
				.findViewById(R.id.iphoneview_pop_menu_btn_selectall);
		mButtonSelectall.setTag(TAG_BUTTON_SELECTALL);
		mButtonSelectall.setOnClickListener(this);
		mButtonSelect = mIphoneMenuPopupView
				.findViewById(R.id.iphoneview_pop_menu_btn_select);
		mButtonSelect.setTag(TAG_BUTTON_SELECT);
		mButtonSelect.setOnClickListener(this);

		this.setContentView(mIphoneMenuPopupView);
		// A null background lets the buttons' own drawables show, and INPUT_METHOD_NOT_NEEDED
		// marks the popup as not needing the soft keyboard.
		this.setBackgroundDrawable(null);
		this.setInputMethodMode(INPUT_METHOD_NOT_NEEDED);

		POPUPWINDOW_OFFSET_Y = 5;
	}
	
	public void showPopupWindow(View parentView, int touchRawX,
			int touchRawY) {
		// Measuring unconstrained gives the strip's natural size, which also becomes the window
		// size.
		mIphoneMenuPopupView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		final int popWindowWidth = mIphoneMenuPopupView.getMeasuredWidth();
		final int popWindowHeight = mIphoneMenuPopupView.getMeasuredHeight();
		this.setWidth(popWindowWidth);
		this.setHeight(popWindowHeight);
		int popWindowX = 0;
		int popWindowY = 0;
		// Centers on the touch point and clamps. With a 1080 px screen and a 400 px strip, a touch
		// at 1000 gives 680, a touch at 150 gives 0, and a touch at 500 gives 300.
		if ((touchRawX + popWindowWidth/2) > DISPLAY_WIDTH) {
			popWindowX = DISPLAY_WIDTH - popWindowWidth;
		} else if ((touchRawX - popWindowWidth/2) <= 0) {
			popWindowX = 0;
		} else {
			popWindowX = touchRawX - popWindowWidth/2;
		}

		// check up/down location
		if ((touchRawY - popWindowHeight - POPUPWINDOW_OFFSET_Y) < 0) {
			popWindowY = touchRawY
					+ POPUPWINDOW_OFFSET_Y;
			mShowAboveParent = false;
		} else {
			popWindowY = touchRawY - (POPUPWINDOW_OFFSET_Y + popWindowHeight);
			mShowAboveParent = true;
		}
		// The arrow offset is relative to the strip's left edge, so a touch at 1000 with the strip
		// at 680 puts the arrow 320 px in.
		setArrowMenuBackground(touchRawX - popWindowX);
		// Moves and resizes the window when it is already up instead of showing it again.
		if (isShowing()) {
			update(popWindowX, popWindowY, popWindowWidth, popWindowHeight);
		} else {
			this.showAtLocation(parentView, Gravity.NO_GRAVITY, popWindowX, popWindowY);
		}
	}

	/**
	 * Does nothing for a null anchor.
	 */
	public void showPopupWindowAlignParentAboveOrBelow(View parentView) {
		if (parentView != null) {
			mIphoneMenuPopupView.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			final int popWindowWidth = mIphoneMenuPopupView.getMeasuredWidth();
			final int popWindowHeight = mIphoneMenuPopupView
					.getMeasuredHeight();
			this.setWidth(popWindowWidth);
			this.setHeight(popWindowHeight);

			int parentLocation[] = new int[2];
			parentView.getLocationOnScreen(parentLocation);
			final int parentMeasureWidth = parentView.getMeasuredWidth();
			final int parentMeasureHeigt = parentView.getMeasuredHeight();
			// Centers the strip over the anchor; an anchor at x 100 that is 600 px wide and a 400
			// px strip give 100 + 300 - 200 = 200.
			int pupLocationX = parentLocation[0] + parentMeasureWidth / 2
					- popWindowWidth / 2;
			int pupLocationY = parentLocation[1] - POPUPWINDOW_OFFSET_Y
					- popWindowHeight;

			if (pupLocationX < 0) {
				pupLocationX = 0;
			} else if (pupLocationX > DISPLAY_WIDTH - popWindowWidth) {
				pupLocationX = DISPLAY_WIDTH - popWindowWidth;
			}

			// When there is no room above, the strip moves to the anchor's bottom edge plus the
			// gap.
			if (pupLocationY < 0) {
				pupLocationY = parentLocation[1] + parentMeasureHeigt
						+ POPUPWINDOW_OFFSET_Y;
				mShowAboveParent = false;
			} else {
				mShowAboveParent = true;
			}
			// The arrow offset is the anchor's center measured from the strip's left edge after
			// clamping.
			setArrowMenuBackground(parentLocation[0] + parentMeasureWidth / 2
					- pupLocationX);
			if (isShowing()) {
				update(pupLocationX, pupLocationY, popWindowWidth,
						popWindowHeight);
			} else {
				this.showAtLocation(parentView, Gravity.NO_GRAVITY, pupLocationX,
						pupLocationY);
			}
		}
	}

	public void cancelShow() {
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnIphoneMenusSelectListener != null) {
			// Each button's tag is an Integer set in the constructor, so the cast holds for them;
			// clicks are dropped when no listener is set.
			switch ((Integer) v.getTag()) {
			case TAG_BUTTON_COPY:
				mOnIphoneMenusSelectListener.onCopyMenuSelected();
				break;
			case TAG_BUTTON_PASTE:
				mOnIphoneMenusSelectListener.onPasteMenuSelected();
				break;
			case TAG_BUTTON_CUT:
				mOnIphoneMenusSelectListener.onCutMenuSelected();
				break;
			case TAG_BUTTON_SELECTALL:
				mOnIphoneMenusSelectListener.onSelectallMenuSelected();
				break;
			case TAG_BUTTON_SELECT:
				mOnIphoneMenusSelectListener.onSelectMenuSelected();
				break;
			default:
				break;
			}
		}
	}

	public void setOnIphoneMenusSelectListener(OnIphoneMenusSelectListener l) {
		mOnIphoneMenusSelectListener = l;
	}

	/**
	 * you must set your menuitem or it will be empty. call addMenuItemByTag()
	 * to display menuitem.
	 */
	public void cleanMenuItems() {
		mIphoneMenuPopupView.removeAllViews();
	}

	/**
	 * Appends the button to the right end of the strip; unknown tags are ignored. A button already
	 * in the strip cannot be added again, since ViewGroup rejects a child that already has a
	 * parent.
	 */
	public void addMenuItemByTag(int tag) {
		switch (tag) {
		case TAG_BUTTON_COPY:
			mIphoneMenuPopupView.addView(mButtonCopy);
			break;
		case TAG_BUTTON_PASTE:
			mIphoneMenuPopupView.addView(mButtonPaste);
			break;
		case TAG_BUTTON_CUT:
			mIphoneMenuPopupView.addView(mButtonCut);
			break;
		case TAG_BUTTON_SELECTALL:
			mIphoneMenuPopupView.addView(mButtonSelectall);
			break;
		case TAG_BUTTON_SELECT:
			mIphoneMenuPopupView.addView(mButtonSelect);
			break;
		default:
			break;
		}
	}

	/**
	 * Walks the buttons left to right, subtracting each width from arrowPositionX; the first one
	 * that drives it below zero holds the arrow and gets the arrow variant of its slot's
	 * background. With three 120 px buttons and an offset of 200, the first leaves 80 and the
	 * second leaves -40, so the middle button gets the arrow. An offset past the total width puts
	 * the arrow on none.
	 */
	private void setArrowMenuBackground(int arrowPositionX) {
		final int menuCount = mIphoneMenuPopupView.getChildCount();
		// A lone button always gets the single background, with no arrow variant; with no buttons
		// nothing changes.
		if (menuCount == 1) {
			mIphoneMenuPopupView
					.getChildAt(0)
					.setBackgroundResource(
							mShowAboveParent ? R.drawable.iphoneview_pop_menu_single_above_bg
									: R.drawable.iphoneview_pop_menu_single_below_bg);
		} else if (menuCount > 1) {
			View menuView;
			boolean hadFindArrowMenuPosition = false;
			int menuViewWidth;
			for (int i = 0; i < menuCount; i++) {
				menuView = mIphoneMenuPopupView.getChildAt(i);
				if (i == 0) { // left
					menuView
							.setBackgroundResource((mShowAboveParent ? R.drawable.iphoneview_pop_menu_left_above_bg
									: R.drawable.iphoneview_pop_menu_left_below_bg));
				} else if (i == menuCount - 1) { // right
					menuView
							.setBackgroundResource((mShowAboveParent ? R.drawable.iphoneview_pop_menu_right_above_bg
									: R.drawable.iphoneview_pop_menu_right_below_bg));
				} else { // center
					menuView
							.setBackgroundResource((mShowAboveParent ? R.drawable.iphoneview_pop_menu_center_above_bg
									: R.drawable.iphoneview_pop_menu_center_below_bg));
				}

				// Once the arrow button is found, later buttons keep their plain slot background.
				if (!hadFindArrowMenuPosition) {
					menuView.measure(View.MeasureSpec.UNSPECIFIED,
							View.MeasureSpec.UNSPECIFIED);
					menuViewWidth = menuView.getMeasuredWidth();
					arrowPositionX = arrowPositionX - menuViewWidth;
					if (arrowPositionX < 0) {
						hadFindArrowMenuPosition = true;
						if (i == 0) { // left
							menuView
									.setBackgroundResource((mShowAboveParent ? R.drawable.iphoneview_pop_menu_left_above_arrow_bg
											: R.drawable.iphoneview_pop_menu_left_below_arrow_bg));
						} else if (i == menuCount - 1) { // right
							menuView
									.setBackgroundResource((mShowAboveParent ? R.drawable.iphoneview_pop_menu_right_above_arrow_bg
											: R.drawable.iphoneview_pop_menu_right_below_arrow_bg));
						} else { // center
							menuView
									.setBackgroundResource((mShowAboveParent ? R.drawable.iphoneview_pop_menu_center_above_arrow_bg
											: R.drawable.iphoneview_pop_menu_center_below_arrow_bg));
						}
					}
				}
			}
		}
	}

	public boolean updateIphoneMenuPopupWindow(MotionEvent event) {
		boolean result = false;
		if (isShowing()) {
			// getHitRect gives the strip's bounds in its parent's coordinates, so the rectangle is
			// moved to the strip's screen location before it is compared with the raw touch point.
			Rect visiablerect = new Rect();
			int location[] = new int[2];
			mIphoneMenuPopupView.getHitRect(visiablerect);
			mIphoneMenuPopupView.getLocationOnScreen(location);
			visiablerect.offsetTo(location[0], location[1]);

			if (!visiablerect
					.contains((int) event.getRawX(), (int) event.getRawY())) {
				this.dismiss();
				result = true;
			}
		}
		// True only when a showing popup was dismissed by a touch outside it; touches inside leave
		// it open and return false.
		return result;
	}

	/**
	 * Any key, whatever its code, dismisses a showing popup; returns whether that happened.
	 */
	public boolean updateIphoneMenuPopupWindow(int keyCode, KeyEvent event) {
		boolean result = false;
		if (isShowing()) {
			this.dismiss();
			result = true;
		}
		return result;
	}

	/**
	 * Callbacks for the five buttons, one per tag; the popup does not dismiss itself on a click,
	 * so the implementer decides whether to close it.
	 */
	public interface OnIphoneMenusSelectListener {
		void onSelectallMenuSelected();

		void onSelectMenuSelected();

		void onPasteMenuSelected();

		void onCutMenuSelected();

		void onCopyMenuSelected();
	}
}
