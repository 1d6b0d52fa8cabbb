/*
 * Presses keys by label and checks the display: order of operations, replaced operators, repeated
 * =, new numbers after results, del, C versus AC, rounding and errors.
 */
package com.drararo.iphonecalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LogicTest extends CalculatorTestCase {
	@Test
	public void addsWithEqual() {
		assertEquals("19", press("1 2 + 7 ="));
	}

	@Test
	public void roundsResultsToTenDigitsAndEIsReadBack() {
		assertEquals("2.25", press("9 ÷ 4 ="));
		assertEquals("3", press("6 ÷ 2 ="));
		assertEquals("0.3333333333", press("1 ÷ 3 ="));
		// 99999³ is 999970000299999, above 1e10, so it is shown in E notation rounded to ten
		// digits.
		assertEquals("9.999700003E14", press("9 9 9 9 9 × 9 9 9 9 9 × 9 9 9 9 9 ="));
		assertEquals("9.999700003E15", press("× 1 0 ="));
		// The exponent uses the display's minus.
		assertEquals("1E−13", press(". 0 0 0 0 0 1 × . 0 0 0 0 0 0 1 ="));
		assertEquals("2E−13", press("× 2 ="));
	}

	@Test
	public void timesAndDivideGoBeforePlusAndMinus() {
		// The product starts fresh, so the display shows 3 while "2+" waits.
		assertEquals("3", press("2 + 3 ×"));
		assertEquals("14", press("4 ="));
		assertEquals("5", press("2 + 3 +"));
		// The minus replaces the + just pressed, giving 5 − 8 ÷ 2 = 1.
		assertEquals("1", press("− 8 ÷ 2 ="));
	}

	@Test
	public void operatorReplacesTheOneJustPressed() {
		assertEquals("12", press("6 + × 2 ="));
		// + replaces ×, so 2 + 3 is collapsed to 5 before adding 2.
		assertEquals("7", press("2 + 3 × + 2 ="));
	}

	@Test
	public void equalAgainRepeatsTheLastOperation() {
		assertEquals("8", press("2 + 3 = ="));
		assertEquals("56", press("2 + 3 × 4 = ="));
	}

	@Test
	public void nextKeyAfterOperatorOrEqualStartsANewNumber() {
		assertEquals("0.", press("."));
		assertEquals("7", press("C 2 + 3 = 7"));
		assertEquals("7.5", press("+ . 5 ="));
		assertEquals("11.5", press("+ 4 ="));
	}

	@Test
	public void delRemovesTheLastCharacterAndLongClickClearsAll() {
		assertEquals("12", press("1 2 3 ←"));
		assertEquals("0", press("← ←"));
		press("2 +");
		key("←").performLongClick();
		assertEquals("4", press("4 ="));
	}

	@Test
	public void cKeepsThePendingCalculationAndAcClearsIt() {
		assertEquals("AC", key("AC").getText().toString());
		assertEquals("0", press("2 + 5 C"));
		assertEquals("AC", key("AC").getText().toString());
		assertEquals("5", press("3 ="));
		// C drops the entry, then AC drops the pending "2+", leaving just 3.
		assertEquals("3", press("2 + C AC 3 ="));
	}

	@Test
	public void divisionByZeroShowsErrorAndTheNextDigitStartsAfresh() {
		assertEquals("Error", press("1 ÷ 0 ="));
		// The digit replaces Error instead of extending it.
		assertEquals("7", press("7"));
		assertEquals("9", press("+ 2 ="));
	}
}
