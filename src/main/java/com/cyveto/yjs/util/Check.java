/*
 * Validates user input with regular expressions. Pattern.matches must match the whole string, and
 * null always gives false.
 */
package com.cyveto.yjs.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class Check {

	/**
	 * 手机号码：11位，1开头，第二位3-9
	 */
	public static boolean check_mobile(String mobile) {
		// Example: eleven digits starting with "15" pass, while ten digits or a second digit of 2
		// fail.
		return mobile != null && Pattern.matches("1[3-9]\\d{9}", mobile);
	}

	/**
	 * 密码：6-20位字母、数字或下划线
	 */
	public static boolean checkPassword(String password) {
		// Only ASCII letters, digits and underscore are allowed: "abc12" fails on length 5, while
		// "abc_123" passes.
		return password != null && Pattern.matches("[A-Za-z0-9_]{6,20}", password);
	}

	/**
	 * 邮箱：name@domain.tld
	 */
	public static boolean check_email(String email) {
		return email != null && Pattern.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+", email);
	}

	/**
	 * 银行卡号：16-19位数字
	 */
	public static boolean check_bank(String bank) {
		// Only digits are allowed, so a card number typed with spaces fails.
		return bank != null && Pattern.matches("\\d{16,19}", bank);
	}

	/**
	 * 昵称：2-20个中英文、数字、“_”、“-”
	 */
	public static boolean check_nickname(String nickname) {
		return nickname != null && Pattern.matches("[\\u4e00-\\u9fa5A-Za-z0-9_-]{2,20}", nickname);
	}
}
