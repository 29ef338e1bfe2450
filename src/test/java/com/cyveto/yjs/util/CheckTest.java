/*
 * Checks each Check validator with one input it must accept and one it must refuse: a ten-digit
 * mobile, a five-character password, an email with no dot after the @, a card number with spaces,
 * and a nickname with '!'.
 */
package com.cyveto.yjs.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckTest {

	@Test
	public void eachRuleAcceptsAndRefuses() {
		assertTrue(Check.check_mobile("13812345678"));
		assertFalse(Check.check_mobile("1381234567"));
		assertTrue(Check.checkPassword("abc_123"));
		assertFalse(Check.checkPassword("abc12"));
		assertTrue(Check.check_email("li.ming@example.com"));
		assertFalse(Check.check_email("li.ming@example"));
		assertTrue(Check.check_bank("6222021234567890123"));
		assertFalse(Check.check_bank("6222 0212 3456 7890"));
		assertTrue(Check.check_nickname("小明_a-1"));
		assertFalse(Check.check_nickname("小明!"));
	}
}
