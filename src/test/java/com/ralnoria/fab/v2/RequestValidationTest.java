/*
 * Checks that requestPaymet rejects bad input. Each rejection must return false and call the
 * listener exactly once with a failure JSON that carries the given code and message. The list is
 * read straight after the call, so the callback has to run before requestPaymet returns.
 */
package com.ralnoria.fab.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoria.fab.v2.constants.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * requestPaymet's input checks, which answer before any POD call.
 */
public class RequestValidationTest {

	private final List<String> results = new ArrayList<String>();

	private void assertRejected(String tid, String amount, int code, String message) {
		// One instance runs several rejections, so earlier results are cleared first.
		results.clear();
		assertFalse(new RalnoRia_FAB().requestPaymet(tid, amount, (status, json) -> results.add(status + " " + json)));
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith(code + " "));
		// Each "/" in the expected message is written as "\/", the escaped form in the JSON.
		assertTrue(results.get(0), results.get(0).contains("\"message\":\"" + message.replace("/", "\\/") + "\""));
		assertTrue(results.get(0), results.get(0).contains("\"success\":false"));
	}

	@Test
	public void rejectsAmountsOutsideTheRule() {
		assertRejected("12345678", "", Message.TXN_AMOUNT_REQUIRED_CODE, Message.TXN_AMOUNT_REQUIRED_MSG);
		assertRejected("12345678", "12.5", Message.TXN_AMOUNT_INVALID__CODE, Message.TXN_AMOUNT_INVALID_MSG);
		assertRejected("12345678", "99", Message.TXN_AMOUNT_MINIMUM_CODE, Message.TXN_AMOUNT_MINIMUM_MSG);
		assertRejected("12345678", "10000000", Message.TXN_AMOUNT_MAXIMUM_CODE, Message.TXN_AMOUNT_MAXIMUM_MSG);
	}

	@Test
	public void rejectsMissingOrMalformedTid() {
		assertRejected("", "1500", Message.TXN_MTID_REQUIRED_CODE, Message.TXN_MTID_REQUIRED_MSG);
		// Seven digits are too short.
		assertRejected("1234567", "1500", Message.TXN_MTID_INVALID_CODE, Message.TXN_MTID_INVALID_MSG);
		// Eight characters long, but the "+" still makes it invalid.
		assertRejected("+1234567", "1500", Message.TXN_MTID_INVALID_CODE, Message.TXN_MTID_INVALID_MSG);
	}

	@Test
	public void nullListenerReturnsFalse() {
		// No listener can be called, so only the return value shows the rejection.
		assertFalse(new RalnoRia_FAB().requestPaymet("12345678", "1500", null));
	}
}
