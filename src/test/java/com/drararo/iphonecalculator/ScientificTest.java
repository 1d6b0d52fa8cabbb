/*
 * Exercises the function keys: Deg/Rad switching, 2nd swapping labels and hints, prefix and
 * postfix functions on the displayed number, negative operands and Error outside a function's
 * domain.
 */
package com.drararo.iphonecalculator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class ScientificTest extends CalculatorTestCase {
	private String indicator() {
		return ((TextView) mCalculator.findViewById(R.id.deg)).getText().toString();
	}

	@Test
	public void sineOfDegrees() {
		assertEquals("0.5", press("3 0 sin"));
	}

	@Test
	public void degAndRadKeyChangesTheAngleUnit() {
		assertEquals("0.5", press("6 0 cos"));
		assertEquals("1", press("4 5 tan"));
		press("Rad");
		assertEquals("Rad", indicator());
		// In radians, sin(π/2) is 1.
		assertEquals("1", press("π ÷ 2 = sin"));
		// asin(1) in radians is π/2, rounded to ten significant digits.
		assertEquals("1.570796327", press("2nd 1 asin"));
		press("Deg");
		assertEquals("Deg", indicator());
		// Back in degrees, asin(0.5) is 30.
		assertEquals("30", press(". 5 asin"));
	}

	@Test
	public void secondSwapsTheInverseKeysAndBack() {
		press("2nd");
		// The hint follows the swapped label.
		assertEquals("asin", key("asin").getHint().toString());
		assertEquals("30", press(". 5 asin"));
		assertEquals("60", press(". 5 acos"));
		assertEquals("45", press("1 atan"));
		assertEquals("3", press("8 log2"));
		assertEquals("0", press("0 asinh"));
		assertEquals("0", press("1 acosh"));
		assertEquals("0", press("0 atanh"));
		assertEquals("1024", press("1 0 2ˣ"));
		press("2nd");
		assertEquals("sin", key("sin").getHint().toString());
		assertEquals("1", press("0 eˣ"));
	}

	@Test
	public void prefixAndPostfixKeysApplyToTheDisplayedNumber() {
		assertEquals("0", press("1 ln"));
		assertEquals("2", press("1 0 0 lg"));
		assertEquals("0", press("0 sinh"));
		assertEquals("1.543080635", press("1 cosh"));
		assertEquals("0.761594156", press("1 tanh"));
		assertEquals("25", press("5 x²"));
		assertEquals("8", press("2 x³"));
		assertEquals("0.25", press("4 1/x"));
		assertEquals("120", press("5 x!"));
		assertEquals("3", press("9 √"));
		assertEquals("0.5", press("5 0 %"));
		assertEquals("3.141592654", press("π"));
		// √ applies only to the displayed 9, so the sum is 2 + 3.
		assertEquals("5", press("2 + 9 √ ="));
	}

	@Test
	public void negativeOperandStaysInsideTheFunction() {
		// The whole −30 reaches sin: sin(−30°) = −0.5, shown with the display's minus.
		assertEquals("−0.5", press("0 − 3 0 = sin"));
		assertEquals("9", press("5 − 8 = x²"));
		// The bracketed −3 cubes to −27.
		assertEquals("−27", press("5 − 8 = x³"));
	}

	@Test
	public void outsideTheDomainShowsError() {
		assertEquals("Error", press("2nd 2 asin"));
		// Square root of a negative is NaN.
		assertEquals("Error", press("0 − 4 = √"));
		assertEquals("Error", press("2 . 5 x!"));
		// 2.5 has no factorial, and 200! overflows a double.
		assertEquals("Error", press("2 0 0 x!"));
	}
}
