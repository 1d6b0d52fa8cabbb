/*
 * Keys reach insert, which sends + − × ÷ to operator, = to equal and anything else onto the
 * display. Operator and equal fold the pending strings, the display's operand and the last result
 * into one expression, and calculate turns it into exp4j syntax, closes open parentheses,
 * evaluates and formats it. mNewNumber, mMulDiv and mEqual record whether the last key gave a
 * result, was an operator or was =, and steer how the next key is read; setMulDiv and setEqual let
 * callers clear the last two. Every display change goes through show, and entered expressions are
 * kept for onUp and onDown.
 */
package com.drararo.iphonecalculator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.TextView;

import com.drararo.view.IphoneEditText;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

/**
 * The calculator's engine. The display shows the number being entered or the last result, and the
 * pending calculation is kept as a sum waiting for its operand ("2+") and a product waiting for
 * its operand ("3×"), so that × and ÷ go before + and −. Expressions are evaluated by exp4j once
 * the display's symbols are turned into its syntax.
 */
class Logic {
	/**
	 * Set once an operator, = or a function has given a result, so that the next key starts a new
	 * number.
	 */
	static boolean isClickBasicOperator = false;

	/**
	 * Postfix with one operand, binding tighter than ^. The loop stops once the product overflows:
	 * from 171 on it is infinite, so 200! ends early and calculate shows Error.
	 */
	private static final Operator FACTORIAL = new Operator("!", 1, true,
			Operator.PRECEDENCE_POWER + 1) {
		@Override
		public double apply(double... args) {
			// Negative or fractional input, such as 2.5, throws; calculate catches it and shows
			// Error.
			if (args[0] < 0 || args[0] != Math.rint(args[0])) {
				throw new IllegalArgumentException("No factorial of " + args[0]);
			}
			double result = 1;
			for (int i = 2; i <= args[0] && !Double.isInfinite(result); i++) {
				result *= i;
			}
			return result;
		}
	};
	private static final Function ASINH = new Function("asinh") {
		@Override
		public double apply(double... args) {
			// Working on |x| and restoring the sign keeps the function odd and avoids subtracting
			// nearly equal numbers for large negative x.
			return Math.signum(args[0])
					* Math.log(Math.abs(args[0]) + Math.sqrt(args[0] * args[0] + 1));
		}
	};
	private static final Function ACOSH = new Function("acosh") {
		@Override
		public double apply(double... args) {
			// Below 1 the square root is NaN, so calculate shows Error; 1 gives 0.
			return Math.log(args[0] + Math.sqrt(args[0] * args[0] - 1));
		}
	};
	private static final Function ATANH = new Function("atanh") {
		@Override
		public double apply(double... args) {
			// At 1 the quotient is infinite and beyond ±1 the log is NaN; both show Error.
			return 0.5 * Math.log((1 + args[0]) / (1 - args[0]));
		}
	};

	private Context mContext;
	private IphoneEditText mDisplay;
	private TextView mClearButton;
	/**
	 * Each is empty or a number followed by its operator, such as "2+" and "3×"; the display holds
	 * the operand still to come.
	 */
	private String mSum = "";
	private String mProduct = "";
	private String mLastOperation = "";
	/**
	 * operand() falls back to this when the display has been emptied.
	 */
	private String mResult = "0";
	private boolean mNewNumber = false;
	/**
	 * Nonzero right after an operator key, so a second operator replaces the first; this class
	 * only ever sets it to 1.
	 */
	private int mMulDiv = 0;
	/**
	 * Nonzero after =, so a further = repeats mLastOperation on the result.
	 */
	private int mEqual = 0;
	private List<String> mHistory = new ArrayList<String>();
	/**
	 * Runs from 0 to the history's size, where size means past the last entry.
	 */
	private int mHistoryIndex = 0;

	Logic(Context context, IphoneEditText display, TextView clearButton) {
		mContext = context;
		mDisplay = display;
		mClearButton = clearButton;
	}

	String getText() {
		return mDisplay.getText().toString();
	}

	void setMulDiv(int mulDiv) {
		mMulDiv = mulDiv;
	}

	void setEqual(int equal) {
		mEqual = equal;
	}

	void setClearButtonTextC() {
		mClearButton.setText(R.string.C);
	}

	/**
	 * Empties the display for a new number, or shows 0. Pasted text stays, to be calculated with.
	 */
	void setDisplayEditTextNull(boolean showZero) {
		// The paste flag is cleared by show, so this skip lasts only until the display next
		// changes.
		if (!mDisplay.paste) {
			show(showZero ? "0" : "");
		}
	}

	/**
	 * Clears the entry and keeps the pending calculation: before a function's text is inserted, or
	 * for the C key, after which the display shows 0 and the key reads AC.
	 */
	void clear(boolean forFunction) {
		show(forFunction ? "" : "0");
		if (!forFunction) {
			mClearButton.setText(R.string.AC);
			isClickBasicOperator = false;
		}
	}

	void onClear() {
		mSum = "";
		mProduct = "";
		mLastOperation = "";
		clear(false);
	}

	void insert(String text) {
		String shown = getText();
		if (text.equals(mContext.getString(R.string.plus))
				|| text.equals(mContext.getString(R.string.minus))
				|| text.equals(mContext.getString(R.string.mul))
				|| text.equals(mContext.getString(R.string.div))) {
			operator(text);
		} else if (text.equals(mContext.getString(R.string.equal))) {
			equal();
		} else if (text.equals(mContext.getString(R.string.del))) {
			// "123" becomes "12", while a single character becomes "0", never an empty display.
			show(shown.length() > 1 ? shown.substring(0, shown.length() - 1) : "0");
		} else {
			// After a result, or on "0", the key replaces the text, so 5 then 7 gives "7" and no
			// leading zero appears.
			show(mNewNumber || shown.equals("0") ? text : shown + text);
			mNewNumber = false;
		}
	}

	void onEnter() {
		enter(getText());
	}

	void onUp() {
		// enter leaves the index at the size, so the first up shows the last entry; it stops at
		// the first.
		if (mHistoryIndex > 0) {
			show(mHistory.get(--mHistoryIndex));
		}
	}

	void onDown() {
		// It never moves past the last entry, so down cannot bring back an empty display.
		if (mHistoryIndex < mHistory.size() - 1) {
			show(mHistory.get(++mHistoryIndex));
		}
	}

	/**
	 * True when the cursor is at the display's end that the move goes to, so the move is eaten.
	 */
	boolean eatHorizontalMove(boolean toLeft) {
		int cursor = mDisplay.getSelectionStart();
		return toLeft ? cursor == 0 : cursor == mDisplay.length();
	}

	private void operator(String operator) {
		String operand = operand();
		if (mMulDiv != 0) {
			// It replaces the operator pressed just before, whose operand is taken back.
			String pending = pending();
			// Example: "2 + 3 × +" takes pending "3×", restores operand "3" and empties mProduct,
			// so + then computes 2+3.
			operand = pending.substring(0, pending.length() - 1);
			if (mProduct.isEmpty()) {
				mSum = "";
			} else {
				mProduct = "";
			}
		}
		if (operator.equals(mContext.getString(R.string.mul))
				|| operator.equals(mContext.getString(R.string.div))) {
			// "2 × 3 ×" shows 6; operand() is read again after showResult, so mProduct becomes
			// "6×" from the result.
			showResult(calculate(mProduct + operand));
			mProduct = operand() + operator;
		} else {
			// Plus or minus collapses everything pending: "2 + 3 × 4 +" shows 14 and leaves mSum
			// "14+".
			showResult(calculate(mSum + mProduct + operand));
			mSum = operand() + operator;
			mProduct = "";
		}
		mMulDiv = 1;
	}

	private void equal() {
		String operand = operand();
		String expression;
		if (mEqual != 0) {
			// Repeating: after "2 + 3 =" the display holds 5, so the next = evaluates "5+3".
			expression = operand + mLastOperation;
		} else {
			String pending = pending();
			// The last pending operator with this operand, "+3" for "2 + 3 =".
			mLastOperation = pending.isEmpty() ? ""
					: pending.substring(pending.length() - 1) + operand;
			expression = mSum + mProduct + operand;
		}
		mSum = "";
		mProduct = "";
		enter(expression);
		mEqual = 1;
	}

	/** The innermost calculation waiting for its operand, ending with its operator. */
	private String pending() {
		return mProduct.isEmpty() ? mSum : mProduct;
	}

	/**
	 * The number on the display, or the last result where the display was emptied; a negative one
	 * in parentheses.
	 */
	private String operand() {
		String operand = getText().isEmpty() ? mResult : getText();
		// Brackets keep the sign with the number, so "−3" squared is "(−3)^2", 9.
		if (operand.startsWith(mContext.getString(R.string.minus))) {
			operand = mContext.getString(R.string.leftParen) + operand
					+ mContext.getString(R.string.rightParen);
		}
		return operand;
	}

	private void enter(String expression) {
		mHistory.add(expression);
		// Points past the end, so onUp starts from this entry.
		mHistoryIndex = mHistory.size();
		showResult(calculate(expression));
	}

	private void showResult(String result) {
		mResult = result;
		show(result);
		// The next digit replaces the result instead of extending it.
		mNewNumber = true;
		isClickBasicOperator = true;
	}

	private void show(String text) {
		mDisplay.setText(text);
		// The cursor goes to the end, which eatHorizontalMove relies on.
		mDisplay.setSelection(text.length());
		mDisplay.paste = false;
	}

	private String calculate(String expression) {
		// Display symbols become exp4j syntax, so "2×3−1" becomes "2*3-1" and "50%" becomes
		// "50/100".
		String text = expression.replace(mContext.getString(R.string.minus), "-")
				.replace(mContext.getString(R.string.mul), "*")
				.replace(mContext.getString(R.string.div), "/")
				.replace(mContext.getString(R.string.sqrt), "sqrt(")
				.replace(mContext.getString(R.string.power_2), "^2")
				.replace(mContext.getString(R.string.power_3), "^3")
				.replace(mContext.getString(R.string.percent), "/100")
				.replace(mContext.getString(R.string.lg) + "(", "log10(")
				.replace(mContext.getString(R.string.ln) + "(", "log(");
		// Function keys leave their parentheses open.
		int open = 0;
		for (char c : text.toCharArray()) {
			// Example: "sin(30" leaves one open, so ")" is appended; a surplus ")" appends nothing
			// and exp4j rejects it as Error.
			open += c == '(' ? 1 : c == ')' ? -1 : 0;
		}
		for (; open > 0; open--) {
			text += ")";
		}
		try {
			double value = new ExpressionBuilder(text).operator(FACTORIAL)
					.functions(ASINH, ACOSH, ATANH).build().evaluate();
			// Division by zero gives infinity, so "1÷0" shows Error too.
			if (!Double.isNaN(value) && !Double.isInfinite(value)) {
				return format(value);
			}
		} catch (RuntimeException e) {
			// The expression is no number: Error is shown.
		}
		return mContext.getString(R.string.error);
	}

	/**
	 * Rounds to 10 significant digits, without trailing zeros, in E notation where that is too
	 * large or too small to show.
	 */
	private String format(double value) {
		// 1/3 rounds to 0.3333333333; stripping zeros turns 6/2 into 3.
		BigDecimal rounded = new BigDecimal(value).round(new MathContext(10)).stripTrailingZeros();
		double size = Math.abs(rounded.doubleValue());
		// Magnitudes from 1e-9 up to 1e10, and zero, are plain; otherwise "9.999700003E+14"
		// becomes "9.999700003E14".
		String text = size == 0 || size >= 1e-9 && size < 1e10 ? rounded.toPlainString()
				: rounded.toString().replace("+", "");
		// Negative results use the display's minus, which calculate turns back into "-".
		return text.replace("-", mContext.getString(R.string.minus));
	}
}
