/*
 * Runs payments end to end through RalnoRia_FAB and MainTxnProcess and checks what reaches the
 * listener. Each callback is stored as "code json" in a blocking queue, and next() waits up to 10
 * seconds for each one in turn. A test sets the POD system properties before it starts a payment,
 * and the @Before method clears them so that no test sees another's settings. Some tests sleep so
 * that background threads can finish. One test starts a separate JVM to check startup when logging
 * cannot be set up.
 */
package com.ralnoria.fab.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoria.fab.v2.constants.Message;
import com.ralnoria.fab.v2.process.MainTxnProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Payments through RalnoRia_FAB on the POD stand-in (stubs/pod), which the build attaches to the
 * test JVM and which reads the pod.status and pod.ack system properties.
 */
public class PaymentTest {

	/**
	 * Callbacks can arrive on other threads, so a blocking queue lets next() wait for each one in
	 * order.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final RalnoRia_FAB fab = new RalnoRia_FAB();
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void resetPod() {
		System.clearProperty("pod.status");
		System.clearProperty("pod.ack");
	}

	private void request() {
		// The request must be accepted (true). Its results then arrive only through the queue.
		assertTrue(fab.requestPaymet("12345678", "1500", (code, json) -> results.add(code + " " + json)));
	}

	/** The next result, which must carry the given code. */
	private String next(int code) throws InterruptedException {
		String result = results.poll(10, TimeUnit.SECONDS);
		// Matching on the code plus a space keeps a code from also matching a longer code that
		// starts with the same digits.
		assertTrue("expected " + code + ", got " + result, result != null && result.startsWith(code + " "));
		return result;
	}

	@Test
	public void approvedPaymentThenCancelHasNothingToCancel() throws InterruptedException {
		System.setProperty("pod.ack", "0");
		Calendar now = Calendar.getInstance();
		// Seconds since midnight, taken before the request, so the time in the txn id must fall
		// after it. At 01:02:03 this gives 3723.
		int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		request();
		String result = next(Message.TXN_SUCCESS_CODE);
		assertTrue(result, result.contains("\"success\":true"));
		assertTrue(result, result.contains("\"amount_in_fils\":\"1500\""));
		// The id is "141", then the tid, then a three-digit day of year (day 45 gives "045"), then
		// five digits of seconds since midnight (3723 gives "03723").
		Matcher txnId = Pattern.compile("\"txn_id\":\"14112345678(\\d{3})(\\d{5})\"").matcher(result);
		assertTrue(result, txnId.find());
		assertEquals(String.format("%03d", now.get(Calendar.DAY_OF_YEAR)), txnId.group(1));
		int sent = Integer.parseInt(txnId.group(2));
		assertTrue(result, sent >= seconds && sent <= seconds + 10);

		Thread.sleep(1000); // 2001 is reported just before the payment is marked as ended
		fab.cancelTxnProcess();
		next(Message.TXN_REQ_CANCEL_NOT_IN_PROGRESS_CODE);
	}

	@Test
	public void startPrintsTheResultAndTheTransactionEnds() throws InterruptedException {
		System.setProperty("pod.ack", "0");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			RalnoRia_FAB.main(new String[] { "12345678", "1500" });
			// Waits up to 100 × 100 ms, so 10 seconds, for the run to finish.
			for (int i = 0; i < 100 && !out.toString().contains("Txn done"); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Restores the console even if main throws, so later tests still print normally.
			System.setOut(console);
		}
		assertTrue(out.toString(), out.toString().contains("\n2001 {\"") && out.toString().contains("Txn done"));
	}

	@Test
	public void startWhenTheLogFileCannotBeCreated() throws Exception {
		File dir = folder.newFolder();
		// A directory named like the log file stops that file from being created in the child's
		// working directory.
		assertTrue(new File(dir, "RalnoRiaLog.log").mkdir());
		Process start = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), RalnoRia_FAB.class.getName(), "12345678", "50")
				.directory(dir).redirectErrorStream(true).start();
		// The "\A" delimiter reads the whole output in one token. It blocks until the child closes
		// its output.
		String out = new Scanner(start.getInputStream()).useDelimiter("\\A").next();
		// The amount 50 is still checked and rejected when the log file cannot be created.
		assertTrue(out, out.contains("\n" + Message.TXN_AMOUNT_MINIMUM_CODE + " {\""));
	}

	@Test
	public void connectedAgainAfterThePayment() throws InterruptedException {
		System.setProperty("pod.ack", "0");
		// The constructor starts the payment by itself, with no requestPaymet call.
		MainTxnProcess process = new MainTxnProcess("12345678", "1500", (code, json) -> results.add(code + " " + json));
		next(Message.TXN_SUCCESS_CODE);
		Thread.sleep(1000); // the continuation thread ends once the payment is marked as ended
		// There is no assertion after this call, so the test checks only that it does not throw
		// once the payment has ended.
		process.onPodStatusReceived(12);
	}

	@Test
	public void declinedPayment() throws InterruptedException {
		System.setProperty("pod.ack", "1");
		request();
		assertTrue(next(Message.TXN_FAILED_CODE).contains("\"success\":false"));
	}

	@Test
	public void cancelBeforeTheCustomerTaps() throws InterruptedException {
		// With no pod.ack set, the payment is still waiting, so the cancel takes effect.
		request();
		fab.cancelTxnProcess();
		next(Message.TXN_REQ_CANCELLED_CODE);
		// Once the payment is cancelled, no further result may arrive within 4 seconds.
		assertEquals(null, results.poll(4, TimeUnit.SECONDS));
	}

	@Test
	public void wrongDriver() throws InterruptedException {
		System.setProperty("pod.status", "16");
		request();
		next(Message.DRIVERS_NOT_INSTALLED_CODE);
	}

	@Test
	public void podNotConnected() throws InterruptedException {
		System.setProperty("pod.status", "10");
		request();
		next(Message.TXN_POD_DISCONNECT_CODE);
		// When the POD is not connected, two results arrive, in this order.
		next(Message.TXN_POD_CONNECT_ENSURE_CODE);
	}
}
