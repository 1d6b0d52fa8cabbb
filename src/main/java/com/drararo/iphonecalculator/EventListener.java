/*
 * Turns calculator button clicks, long clicks and hardware keys into edits of the expression held
 * by Logic. Function keys read the current display text, clear it, reinsert it together with the
 * function's text, and evaluate it at once through onEnter. Most other keys just append their
 * label. Trig keys get a degree or radian conversion factor, chosen from the text of the Deg/Rad
 * label view. Every setter must run before the first click, because onClick uses the sound
 * manager, Logic, the edit text and the label view without null checks.
 */
package com.drararo.iphonecalculator;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drararo.view.IphoneEditText;
import com.drararo.view.PanelSwitcher;

class EventListener implements OnKeyListener, OnClickListener,
		OnLongClickListener {
	/**
	 * Single-character set passed to KeyEvent.getMatch, so any key that produces '=' under the
	 * current modifiers counts as equals.
	 */
	private final static char[] EQUAL = {'='};
	private Context mContext;
	/**
	 * In degree mode this factor goes right after a forward trig prefix, so the argument is
	 * converted to radians.
	 */
	private String mDegreesToRadians = "(π/180)";
	/**
	 * In degree mode this factor goes in front of an inverse trig prefix, so the radian result is
	 * converted to degrees.
	 */
	private String mRadiansToDegrees = "(180/π)";
	/**
	 * Selectors for getCalType that decide on which side of the text the conversion factor is
	 * placed.
	 */
	private static final int TYPE_TRIG = 1;
	private static final int TYPE_INVERSE_TRIG = 2;
	Logic mHandler;
	PanelSwitcher mPanelSwitcher;
	private IphoneEditText mShowresult;
	private TextView mDegTextView;
	
	/**
	 * Static, so every listener instance shares one sound manager and the last setSound call wins.
	 */
	static SoundManager mSound;

	EventListener(Context context) {
		mContext = context;
	}

	public TextView getMDegTextView() {
		return mDegTextView;
	}

	public void setMDegTextView(TextView degTextView) {
		mDegTextView = degTextView;
	}
	public void setSound(SoundManager sm){
		mSound = sm;
	}

	void setHandler(Logic handler, PanelSwitcher panelSwitcher) {
		mHandler = handler;
		mPanelSwitcher = panelSwitcher;
	}
	void setShowresult(IphoneEditText iShow) {
		mShowresult = iShow;
	}

	/**
	 * Plays the key sound and resets the two Logic flags, then dispatches on the view id. Each
	 * function case rewrites the whole display and evaluates it at once.
	 */
	public void onClick(View button) {
		int id = button.getId();
		
		mSound.playKeyDown();//按键声音

		// Any key other than the four basic operators resets the mul/div value to 0, and any key
		// other than equals resets the equal value to 0.
		if (id != R.id.div && id != R.id.mul && id != R.id.minus
				&& id != R.id.plus) {
			mHandler.setMulDiv(0);
		}
		if (id != R.id.equal) {
			mHandler.setEqual(0);
		}

		mShowresult.dismissMenu();
		switch (id) {
		case R.id.sin:
			// The hint is read rather than the label, and the checks below accept either the
			// forward or the inverse function from it.
			String text_sin = ((Button) button).getHint().toString();
			
			// Labels shorter than two characters and the four special operators get no opening
			// parenthesis; longer labels get one appended.
			if(text_sin.length()<2 || isSpecialOperator(text_sin)){
			}else{
				text_sin = text_sin + mContext.getString(R.string.leftParen);
			}
			
			// Only an exact function-plus-parenthesis match gets the mode factor. Example in
			// degree mode with display 30: the inserted text is the prefix, then (π/180), then 30.
			if (text_sin.equals(mContext.getString(R.string.sin)+"(")) {
				text_sin = getCalType(text_sin,TYPE_TRIG);
			}
			if (text_sin.equals(mContext.getString(R.string.asin)+"(")) {
				text_sin = getCalType(text_sin, TYPE_INVERSE_TRIG);
			}

			// Accepts forward text with or without the degree factor, and inverse text with the
			// radian factor in front. Anything else leaves the display untouched.
			if (text_sin.contains(mContext.getString(R.string.sin)+mContext.getString(R.string.leftParen))||text_sin.contains(mContext.getString(R.string.sin)+mContext.getString(R.string.leftParen)+mDegreesToRadians)||text_sin.contains(mRadiansToDegrees+mContext.getString(R.string.asin)+mContext.getString(R.string.leftParen))) {
				String strTemp = mHandler.getText();
				mHandler.clear(true);
				// A display starting with the minus string is wrapped in parentheses, so the whole
				// negative value becomes the argument.
				if (strTemp.startsWith(mContext.getString(R.string.minus))) {
					strTemp = mContext.getString(R.string.leftParen)
							+ strTemp
							+ mContext.getString(R.string.rightParen);
				}
				// The old text sits after the prefix, and onEnter evaluates the result
				// immediately.
				mHandler.insert(text_sin + strTemp);
				mHandler.onEnter();
			}
			break;
		// Follows the same flow as the sine case, for cosine and its inverse.
		case R.id.cos:
			String text_cos = ((Button) button).getHint().toString();
			if(text_cos.length()<2 || isSpecialOperator(text_cos)){
			}else{
				text_cos = text_cos + mContext.getString(R.string.leftParen);
			}
			if (text_cos.equals(mContext.getString(R.string.cos) + "(")) {
				text_cos = getCalType(text_cos,TYPE_TRIG);
			}
			if (text_cos.equals(mContext.getString(R.string.acos) + "(")) {
				text_cos = getCalType(text_cos, TYPE_INVERSE_TRIG);
			}
			if (text_cos.contains(mContext.getString(R.string.cos)+mContext.getString(R.string.leftParen))||text_cos.contains(mContext.getString(R.string.cos)+mContext.getString(R.string.leftParen)+mDegreesToRadians)||text_cos.contains(mRadiansToDegrees+mContext.getString(R.string.acos)+mContext.getString(R.string.leftParen))) {
				String strTemp = mHandler.getText();
				mHandler.clear(true);
				if (strTemp.startsWith(mContext.getString(R.string.minus))) {
					strTemp = mContext.getString(R.string.leftParen)
							+ strTemp
							+ mContext.getString(R.string.rightParen);
				}
				mHandler.insert(text_cos + strTemp);
				mHandler.onEnter();
			}
			break;
		// Follows the same flow as the sine case, for tangent and its inverse.
		case R.id.tan:
			String text_tan = ((Button) button).getHint().toString();
			if(text_tan.length()<2 || isSpecialOperator(text_tan)){
			}else{
				text_tan = text_tan + mContext.getString(R.string.leftParen);
			}
			if (text_tan.equals(mContext.getString(R.string.tan) + "(")) {
				text_tan = getCalType(text_tan,TYPE_TRIG);
			}
			if (text_tan.equals(mContext.getString(R.string.atan) + "(")) {
				text_tan = getCalType(text_tan, TYPE_INVERSE_TRIG);
			}
			if (text_tan.contains(mContext.getString(R.string.tan)+mContext.getString(R.string.leftParen))||text_tan.contains(mContext.getString(R.string.tan)+mContext.getString(R.string.leftParen)+mDegreesToRadians)||text_tan.contains(mRadiansToDegrees+mContext.getString(R.string.atan)+mContext.getString(R.string.leftParen))) {

				String strTemp = mHandler.getText();
				mHandler.clear(true);
				if (strTemp.startsWith(mContext.getString(R.string.minus))) {
					strTemp = mContext.getString(R.string.leftParen)
							+ strTemp
							+ mContext.getString(R.string.rightParen);
				}
				mHandler.insert(text_tan + strTemp);
				mHandler.onEnter();
			}
			break;

		// Logarithm keys add no angle factor and do not wrap a negative display in parentheses.
		case R.id.ln:
			String text_ln = ((Button) button).getHint().toString();
			if(text_ln.length()<2 || isSpecialOperator(text_ln)){
			}else{
				text_ln = text_ln + mContext.getString(R.string.leftParen);
			}
			if (text_ln.contains(mContext.getString(R.string.ln)+mContext.getString(R.string.leftParen)) || text_ln.contains(mContext.getString(R.string.log2)+mContext.getString(R.string.leftParen))) {
				String strTemp = mHandler.getText();
				mHandler.clear(true);
				mHandler.insert(text_ln + strTemp);
				mHandler.onEnter();
			}
			break;
		// The hyperbolic cases follow the logarithm pattern, for the forward and the inverse
		// function.
		case R.id.sinh:
			String text_sinh = ((Button) button).getHint().toString();
			if(text_sinh.length()<2 || isSpecialOperator(text_sinh)){
			}else{
				text_sinh = text_sinh + mContext.getString(R.string.leftParen);
			}
			if (text_sinh.contains(mContext.getString(R.string.sinh)+mContext.getString(R.string.leftParen)) || text_sinh.contains(mContext.getString(R.string.asinh)+mContext.getString(R.string.leftParen))) {
				String strTemp = mHandler.getText();
				mHandler.clear(true);
				mHandler.insert(text_sinh + strTemp);
				mHandler.onEnter();
			}
			break;
		case R.id.cosh:
			String text_cosh = ((Button) button).getHint().toString();
			if(text_cosh.length()<2 || isSpecialOperator(text_cosh)){
			}else{
				text_cosh = text_cosh + mContext.getString(R.string.leftParen);
			}
			if (text_cosh.contains(mContext.getString(R.string.cosh)+mContext.getString(R.string.leftParen)) || text_cosh.contains(mContext.getString(R.string.acosh)+mContext.getString(R.string.leftParen))) {

				String strTemp = mHandler.getText();
				mHandler.clear(true);
				mHandler.insert(text_cosh + strTemp);
				mHandler.onEnter();
			}
			break;
		case R.id.tanh:
			String text_tanh = ((Button) button).getHint().toString();
			if(text_tanh.length()<2 || isSpecialOperator(text_tanh)){
			}else{
				text_tanh = text_tanh + mContext.getString(R.string.leftParen);
			}
			if (text_tanh.contains(mContext.getString(R.string.tanh)+mContext.getString(R.string.leftParen)) || text_tanh.contains(mContext.getString(R.string.atanh)+mContext.getString(R.string.leftParen))) {

				String strTemp = mHandler.getText();
				mHandler.clear(true);
				mHandler.insert(text_tanh + strTemp);
				mHandler.onEnter();
			}
			break;
		// The hint is checked against the two-power label first, then the e-power label, and
		// replaced by its prefix form. Any other hint is inserted unchanged in front of the
		// display text.
		case R.id.e_power_x:
			String hint_e_power_x = ((Button) button).getHint().toString();
			if (hint_e_power_x.startsWith(mContext.getString(R.string._2_power_x))) {
				hint_e_power_x = mContext.getString(R.string._2_power);
			} else if(hint_e_power_x.startsWith(mContext.getString(R.string.e_power_x))){
				hint_e_power_x = mContext.getString(R.string.e_power);
			}
			String strTemp_e_power_x = mHandler.getText();
			mHandler.clear(true);
			mHandler.insert(hint_e_power_x + strTemp_e_power_x);
			mHandler.onEnter();
			break;
		default:
			if (button instanceof Button) {
				String text = ((Button) button).getText().toString();
				// Maps the four special operator labels to the operator text that is inserted into
				// the expression.
				if(isSpecialOperator(text)){
					if (text.startsWith(mContext.getString(R.string.x_power_2))) {
						text = mContext.getString(R.string.power_2);
					} else if(text.startsWith(mContext.getString(R.string.x_power_3))){
						text = mContext.getString(R.string.power_3);
					}else if(text.startsWith(mContext.getString(R.string._1_div_x))){
						text = mContext.getString(R.string._1_div);
					}else if(text.startsWith(mContext.getString(R.string.x_factorial))){
						text = mContext.getString(R.string.factorial);
					}
				}else{
					if(text.length()<2 || isSpecialOperator(text)){
					}else{
						text = text + mContext.getString(R.string.leftParen);
					}
				}
				// Prefix functions go before the current text, postfix operators go after it, pi
				// replaces the display, and anything else is appended as typed.
				if (text.contains(mContext.getString(R.string._1_div)) || text.contains(mContext.getString(R.string.sqrt))||text.contains(mContext.getString(R.string.lg)+mContext.getString(R.string.leftParen))){

					String strTemp = mHandler.getText();
					mHandler.clear(true);
					mHandler.insert(text + strTemp);
					mHandler.onEnter();
				}else if (text.contains(mContext.getString(R.string.factorial))||text.contains(mContext.getString(R.string.percent)) || text.contains(mContext.getString(R.string.power_2))|| text.contains(mContext.getString(R.string.power_3))) {
					String strTemp = mHandler.getText();
					// A negative display is wrapped in parentheses so the postfix operator applies
					// to the whole value.
					if (strTemp.startsWith(mContext.getString(R.string.minus))) {
						strTemp = mContext.getString(R.string.leftParen)
								+ strTemp
								+ mContext.getString(R.string.rightParen);
					}
					mHandler.clear(true);
					mHandler.insert(strTemp + text);
					mHandler.onEnter();
				}else if(text.contains(mContext.getString(R.string.pi))){
					mHandler.clear(true);
					mHandler.insert(text);
					mHandler.onEnter();
				}else{
					// A dot pressed while the display is exactly "0" inserts a 0 ahead of the dot
					// text.
					if(mHandler.getText().equals("0") && text.contains(mContext.getString(R.string.dot))){
						mHandler.insert("0"+ text);
					}else{
						// While the static flag is set, the next key first calls
						// setDisplayEditTextNull(false) and then clears the flag, so later keys
						// insert normally.
						if(Logic.isClickBasicOperator){
							mHandler.setDisplayEditTextNull(false);
							mHandler.insert(text);
							Logic.isClickBasicOperator = false;
						}else{
							mHandler.insert(text);
						}
					}
				}
				// Runs for every Button in the default case, whichever route above was taken.
				mHandler.setClearButtonTextC();
			}
			
			break;
		}
	}

	//得到当前运算类型，是DEG还是Rad（sin(30)还是sin(30)*π/180
	private String getCalType(String text,int type) {
		String calType = (String) getMDegTextView().getText();
		String txt = "";
		// In degree mode, forward functions get the factor after the text and inverse functions
		// get it before. In radian mode the text is returned unchanged.
		if(calType.equals(mContext.getString(R.string.Deg))){
			if(type == TYPE_TRIG){
				txt = text + mDegreesToRadians;
			}else if(type == TYPE_INVERSE_TRIG){
				txt = mRadiansToDegrees + text;
			}
		}else if(calType.equals(mContext.getString(R.string.Rad))){
			txt = text;
		}
		return txt;
	}

	/**
	 * True when the text starts with the square, cube, reciprocal or factorial label.
	 */
	private boolean isSpecialOperator(String text) {
		if(text.startsWith(mContext.getString(R.string.x_power_2)) || text.startsWith(mContext.getString(R.string.x_power_3)) || text.startsWith(mContext.getString(R.string._1_div_x)) || text.startsWith(mContext.getString(R.string.x_factorial))){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * A long press on delete clears everything through onClear and returns true, which consumes
	 * the event. Other views return false.
	 */
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.del:
			mHandler.onClear();
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the key event was consumed. Events that are not consumed fall through to the
	 * view's default key handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean eat = false;
		int action = event.getAction();

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Left and right are consumed only when Logic reports that it handled the move.
			eat = mHandler.eatHorizontalMove(keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
		} else if (action == KeyEvent.ACTION_MULTIPLE
				&& keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			// Multi-character events that carry no key code are swallowed.
			eat = true;
		} else if (event.getMatch(EQUAL, event.getMetaState()) == '=') {
			if (action == KeyEvent.ACTION_UP) {
				mHandler.onEnter();
			}
			eat = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			// These keys act only on release, but the press is still consumed so it never reaches
			// the view.
			if (action == KeyEvent.ACTION_UP) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					mHandler.onEnter();
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					mHandler.onUp();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					mHandler.onDown();
					break;
				}
			}
			eat = true;
		}

		return eat;
	}
}
