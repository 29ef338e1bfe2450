/*
 * Checks that the payment result parser splits the string into status, memo and result, and keeps
 * braces and semicolons that sit inside the result part.
 */
package com.cyveto.yjs.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultTest {

	@Test
	public void readsEachPartKeepingBracesInsideTheResult() {
		Result r = new Result("resultStatus={6001};memo={操作已经取消。};result={out_trade_no=\"12\"&sign={a;b}}");
		assertEquals("6001", r.resultStatus);
		assertEquals("操作已经取消。", r.memo);
		assertEquals("out_trade_no=\"12\"&sign={a;b}", r.result);
	}
}
