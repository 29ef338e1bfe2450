/*
 * Splits the pay result string the Alipay SDK returns into its three parts. The constructor looks
 * up each key with getContent. When the raw string is null, or a key is missing, that field stays
 * null.
 */
package com.cyveto.yjs.alipay;

/**
 * The result string the Alipay SDK hands back after a pay call, in the form
 * resultStatus={9000};memo={...};result={...}. resultStatus 9000 means paid, 6001 cancelled by the
 * user.
 */
public class Result {
	private static final String[] KEYS = { "resultStatus", "memo", "result" };

	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getContent(rawResult, KEYS[0]);
		memo = getContent(rawResult, KEYS[1]);
		result = getContent(rawResult, KEYS[2]);
	}

	/**
	 * The text between "key={" and the "}" that closes the pair: the one before the next
	 * ";key={", or else the last "}". Braces and ";" inside a value are kept.
	 */
	private static String getContent(String raw, String key) {
		String prefix = key + "={";
		// Example with resultStatus={9000};memo={};result={ok} and key memo: ";memo={" is found at
		// 19, so start is 20, and 26 once the prefix is skipped. "};result={" is found at 26, so
		// memo is the empty string.
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix) + 1;
		// Both checks are needed: indexOf gives -1 when the key is absent, which makes start 0,
		// the same as a match at the very beginning.
		if (start <= 0 && !raw.startsWith(prefix)) {
			return null;
		}
		start += prefix.length();
		int end = -1;
		for (String k : KEYS) {
			int i = raw.indexOf("};" + k + "={", start);
			if (i >= 0 && (end < 0 || i < end)) {
				end = i;
			}
		}
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}
}
