/*
 * Checks that the calculator starts at 0 and shows pressed digits.
 */
package com.drararo.iphonecalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalculatorTest extends CalculatorTestCase {
	@Test
	public void startsAndShowsTheKeysPressed() {
		assertEquals("0", mDisplay.getText().toString());
		assertEquals("12.5", press("1 2 . 5"));
	}
}
