package com.ralnoria.fab.v2.process;

import com.ralnoria.fab.jni.PodInterface;
import com.ralnoria.fab.v2.RalnoRia_FAB;
import com.ralnoria.fab.v2.constants.Constants;
import com.ralnoria.fab.v2.constants.Message;
import com.ralnoria.fab.v2.constants.Path;
import com.ralnoria.fab.v2.listener.OnPODListener;
import com.ralnoria.fab.v2.listener.OnRalnoRiaListener;
import com.ralnoria.fab.v2.log.LogToFile;
import com.ralnoria.fab.v2.timer.TransTimeout;
import com.ralnoria.fab.v2.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * MainTxnProcess class operates the RalnoRia device to proceed with amount/data
 * to be transmitted to customer.
 * 
 * The complex logical part is wrapped by JNI and dependent libraries. The
 * resultant outset of transmission is returned as success/failure mesage for
 * the respective txn routine.
 * 
 */
public class MainTxnProcess implements OnPODListener {
	/**
	 * Created once on first startTimer and reused for every later restart.
	 */
	public TransTimeout trans_timerCount;
	public PodInterface podInterface;
	private Thread continuationThread;
	// Pod Other details
	public static final int responseWaitTimeout = 60;
	public int POD_STATUS = 0;

	public static String POD_CONNECTION_STATUS_MSG = "";
	public final static boolean BYPASS_RESPONSE = false;
	/**
	 * Once true, disconnect and not-connected statuses are no longer reported to the listener, so
	 * a deliberate disconnect is not reported as a failure.
	 */
	private boolean isTxnCancelRequested = false;
	/**
	 * Signals the continuation thread's loop to end. It is reset to false at every
	 * beginTxnProcess.
	 */
	private volatile boolean isTxnProcessDone = false;
	public String txn_amount_in_fils = "";
	public String txn_id = "";

	// Merchant details
	private String m_tid;

	// Listener obj
	public OnRalnoRiaListener onRalnoRiaListener;

	static Logger log = new LogToFile(RalnoRia_FAB.class.getName()).logger;

	/**
	 * 
	 * Load all the libs which support RalnoRia on x86/x64 windows.
	 * 
	 */
	private void loadRalnoRiaDll() {
		if (Utils.isWindows()) {
			if (Utils.isX86()) {
				/**
				 * Compiled libusb library
				 */
				try {
					// Paths resolve against the process working directory. The compiled libusb is
					// tried first, then the regular build under dll/.
					String resultStr = new File(Path.WIN_LIBUSB_32).getAbsolutePath();
					log.log(Level.INFO, "loading win 32 bit libusb library: " + resultStr);
					System.load(resultStr);
					log.log(Level.INFO, "loaded win 32 bit libusb libraries");

				} catch (UnsatisfiedLinkError e) {
					/**
					 * it's a regular libusb library
					 */
					try {
						log.log(Level.INFO, "Not able to loading compiled libusb: " + e);
						String resultStr = new File(Path.LIBUSB_32_REGULAR).getAbsolutePath();
						log.log(Level.INFO, "So, loading win 32 bit regular libusb library: " + resultStr);
						System.load(resultStr);
						log.log(Level.INFO, "loaded win 32 bit regular libusb libraries");

					} catch (UnsatisfiedLinkError e2) {
						if (onRalnoRiaListener != null) {
							log.log(Level.INFO, "No RalnoRia dll files");
							onRalnoRiaListener.onPaymentComplete(Message.NO_DLL_FILES_CODE,
									parseToJsonFormate(Message.NO_DLL_FILES_MSG));
						}
					}
				}

				// Loaded even if both libusb attempts failed. An UnsatisfiedLinkError here is not
				// caught and propagates out of the constructor.
				String resultStr = new File(Path.WIN_32BIT_DLL).getAbsolutePath();
				log.log(Level.INFO, "loading win 32 bit native library: " + resultStr);
				System.load(resultStr);
				log.log(Level.INFO, "loaded win 32 bit native libraries");

			} else if (Utils.isX64()) {
				/**
				 * Compiled libusb library
				 */
				try {
					String resultStr = new File(Path.WIN_LIBUSB_64).getAbsolutePath();
					log.log(Level.INFO, "loading win 64 bit libusb library: " + resultStr);
					System.load(resultStr);
					log.log(Level.INFO, "loaded win 64 bit libusb libraries");
				} catch (UnsatisfiedLinkError e) {
					/**
					 * it's a regular libusb library
					 */
					try {
						log.log(Level.INFO, "Not able to loading compiled libusb: " + e);
						String resultStr = new File(Path.WIN_LIBUSB_64_REGULAR).getAbsolutePath();
						log.log(Level.INFO, "So, loading win 64 bit regular libusb library: " + resultStr);
						System.load(resultStr);
						log.log(Level.INFO, "loaded win 64 bit regular libusb libraries");

					} catch (UnsatisfiedLinkError e2) {
						if (onRalnoRiaListener != null) {
							log.log(Level.INFO, "No RalnoRia dll files");
							onRalnoRiaListener.onPaymentComplete(Message.NO_DLL_FILES_CODE,
									parseToJsonFormate(Message.NO_DLL_FILES_MSG));
						}
					}
				}

				String resultStr = new File(Path.WIN_64BIT_DLL).getAbsolutePath();
				log.log(Level.INFO, "loading win 64 bit native library: " + resultStr);
				System.load(resultStr);
				log.log(Level.INFO, "loaded win 64 bit native libraries");

			}
		} else {
			// On other systems nothing is loaded, but initUSBLib still runs afterwards.
			log.log(Level.INFO, "Please use this application in \"Windows\" environment only.");
		}

	}

	/**
	 * Initialize MainTxnProcess class
	 * 
	 * @param m_tid
	 * @param amount_in_fils
	 * @param onRalnoRiaListener
	 */
	public MainTxnProcess(String m_tid, String amount_in_fils, OnRalnoRiaListener onRalnoRiaListener) {
		this.onRalnoRiaListener = onRalnoRiaListener;
		this.txn_amount_in_fils = amount_in_fils;
		this.m_tid = m_tid;
		// The libraries are loaded before initUSBLib creates PodInterface.
		loadRalnoRiaDll();
		initUSBLib();
	}

	private void initUSBLib() {
		log.log(Level.INFO, "invoked initUSBLib");
		if (podInterface == null) {
			log.log(Level.INFO, "Initializing initUSBLib");
			// This object receives the POD callbacks, so status 12 from connect() can start the
			// transaction.
			podInterface = new PodInterface(this);// using maintxnprocess as a
													// listener
			podInterface.native_init();// native_initialize
			podInterface.connect();// usb_open
			log.log(Level.INFO, "requested for initUSBLib initialization.");
		} else {
			log.log(Level.INFO, "Already initialized initUSBLib.");
		}
	}

	/**
	 * 
	 * Cancel the TXN
	 * 
	 */
	public void cancelTxnProcess() {
		
		log.log(Level.INFO, "Requested for cancel Txn process");
		try {
			// 2003 is reported only while a transaction is in progress; otherwise 2013 is
			// reported. Either way, the POD is still disconnected below.
			if (!isTxnProcessDone && podInterface != null) {
				log.log(Level.INFO, "Transaction is in-progress, canceling it.");
				podInterface.podCancelTxn();
				log.log(Level.INFO, "Transaction Cancelled successfull.");
				onRalnoRiaListener.onPaymentComplete(Message.TXN_REQ_CANCELLED_CODE, parseToJsonFormate(false, Message.TXN_REQ_CANCELLED_MSG));
				isTxnProcessDone = true;
			} else {
				log.log(Level.INFO, "Transaction is not in-progress/initiated to cancel.");
				onRalnoRiaListener.onPaymentComplete(Message.TXN_REQ_CANCEL_NOT_IN_PROGRESS_CODE,
						parseToJsonFormate(Message.TXN_REQ_CANCEL_NOT_IN_PROGRESS_MSG));
			}
			if (podInterface != null) {
				// Set before podDisconnect so that the resulting status 10 does not raise 2011.
				isTxnCancelRequested = true;// Do not handle any events during this
											// time
				podInterface.podDisconnect();
				podInterface = null;
				log.log(Level.INFO, "podInterface is null now.");
			}
			log.log(Level.INFO, "Stopped RalnoRia txn Process.\n\n\n");
		} catch (Exception e) {
			log.log(Level.INFO, "Error occured while podDisconnectiing : " + e.getLocalizedMessage());
			log.log(Level.INFO, e + "");
			e.printStackTrace();
		}

	}

	/**
	 * Called from inside POD callbacks (status 16, customer ack). The disconnect runs on a new
	 * thread so the callback does not block on it. podInterface is cleared even if the disconnect
	 * throws.
	 */
	public void closeRalnoRia() {
		log.log(Level.INFO, "Requested for closeRalnoRia.");
		try {
			// Disconnect the POD device on a separate thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						log.log(Level.INFO, "Thread- From MainTxnProcess closeRalnoRia");
						if (podInterface != null) {
							isTxnCancelRequested = true;// Do not handle any
														// events during this
														// time
							podInterface.podDisconnect();
							log.log(Level.INFO, "podDisconnect");
						}
					} catch (Exception e) {
						log.log(Level.INFO, "Error occured while closing RalnoRia : " + e.getLocalizedMessage());
						log.log(Level.INFO, e + "");
					}
					podInterface = null;
					log.log(Level.INFO, "Closed RalnoRia Process.\n\n\n");
				}
			}).start();
		} catch (Exception e) {
			log.log(Level.INFO, "Error occured while podDisconnectiing : " + e.getLocalizedMessage());
			log.log(Level.INFO, e + "");
			e.printStackTrace();
		}
	}

	/**
	 * Starts the TXN process and sends the amount to the POD device after a
	 * short delay.
	 * 
	 */
	public void beginTxnProcess() {
		// Runs on every status 12, so each connect generates a fresh txn_id and resends the data.
		log.log(Level.INFO, " invoked beginTxnProcess() with " + txn_amount_in_fils);
		// Generated the reference code for txn
		txn_id = getOfflineFormatedRefCode();
		log.log(Level.INFO, "generated txn id: " + txn_id);

		// Proceed to send data into POD device.
		final String podData = txn_id + txn_amount_in_fils;

		// The payload is the reference code followed by the amount, e.g. "14112340450372" +
		// "1500".
		log.log(Level.INFO, "POD data is ready, to send: " + txn_id + " - " + txn_amount_in_fils);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupted sleep just sends early. The separate thread lets the status
					// callback return at once.
					Thread.sleep(3000L);
				} catch (Exception e2) {
				}
				sendAmountToPOD(podData);
			}
		}).start();

		// Reset before the continuation thread starts, so its loop does not exit immediately.
		isTxnProcessDone = false;
		Runnable continuation = new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (isTxnProcessDone) {
						break;
					}
				}
				System.out.println("Txn done");
			}
		};
		if (continuationThread == null) {
			continuationThread = new Thread(continuation);
			continuationThread.start();
		} else {
			if (!continuationThread.isAlive()) {
				log.log(Level.INFO, "continution Thread started");
				// A thread that has ended cannot be started again.
				continuationThread = new Thread(continuation);
				continuationThread.start();
			} else {
				log.log(Level.INFO, "continution Thread already running...");
			}
		}

	}

	public void sendAmountToPOD(String podData) {
		log.log(Level.INFO, " invoked sendAmountToPOD() with " + podData);
		System.out.println("checking POD connection...: " + POD_STATUS + " - " + Constants.POD_CONNECTED);
		log.log(Level.INFO, "checking POD connection...: " + POD_STATUS + " - " + Constants.POD_CONNECTED);
		// Data is sent only when the status is 12 (connected). Otherwise 2010 is reported, unless
		// a cancel is under way or the status is 16, which has already reported 2012.
		if (POD_STATUS == Constants.POD_CONNECTED) {
			log.log(Level.INFO, "POD is present, and sending data into POD: " + podData);
			// getBytes uses the platform default charset.
			podInterface.podSendTxnInfo(podData.getBytes());
			log.log(Level.INFO, "amount sent to POD and waiting for tap on POD.");
		} else {
			if (!isTxnCancelRequested && POD_STATUS != Constants.POD_WRONG_DRIVER) {
				log.log(Level.INFO, "POD is not present and waiting for POD connection.");
				onRalnoRiaListener.onPaymentComplete(Message.TXN_POD_CONNECT_ENSURE_CODE,
						parseToJsonFormate(Message.TXN_POD_CONNECT_ENSURE_MSG));
			}
		}
	}

	public void startTimer(int delay) {
		log.log(Level.INFO, "starting timer wih delay: " + delay);
		if (trans_timerCount == null) {
			trans_timerCount = new TransTimeout();
		}
		// The delay is passed through unchanged; processTappedResponse uses responseWaitTimeout
		// (60).
		trans_timerCount.timerStart(this, delay);
	}

	public void stopTimer() {
		log.log(Level.INFO, "stoping timer.");
		if (trans_timerCount != null && trans_timerCount.isTimerRunning) {
			trans_timerCount.timerStop();
			log.log(Level.INFO, "timer stoped.");
		}
	}

	/**
	 * Carries the current transaction's amount, id and time. The single-argument form below blanks
	 * those fields and always sets success to false.
	 */
	public String parseToJsonFormate(boolean isSuccess, String message) {
		JSONObject jSonResponse = new JSONObject();
		jSonResponse.put("success", isSuccess);
		jSonResponse.put("amount_in_fils", txn_amount_in_fils);
		jSonResponse.put("txn_id", txn_id);
		jSonResponse.put("txn_time", getCurrentDateTime());
		jSonResponse.put("message", message);

		return jSonResponse.toJSONString();
	}

	public String parseToJsonFormate(String message) {
		JSONObject jSonResponse = new JSONObject();
		jSonResponse.put("success", false);
		jSonResponse.put("amount_in_fils", "");
		jSonResponse.put("txn_id", "");
		jSonResponse.put("txn_time", "");
		jSonResponse.put("message", message);

		return jSonResponse.toJSONString();
	}

	public String getCurrentDateTime() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Date today = new Date();
		String date = format.format(today);
		String time = "";

		int hh = today.getHours();
		int mm = today.getMinutes();
		String hs = hh + "";
		String ms = mm + "";

		if (hh < 10) {
			hs = "0" + hs;
		}
		if (mm < 10) {
			ms = "0" + ms;
		}

		// Hours from 12 are marked PM and shifted above 12, e.g. 14:05 gives "02:05 PM" and 12:05
		// "12:05 PM". Other hours are zero-padded and marked AM, with midnight as 12.
		if (hh >= 12) {
			hh = hh > 12 ? hh - 12 : hh;
			hs = hh + "";
			if (hh < 10) {
				hs = "0" + hs;
			}
			time = hs + ":" + ms + " PM";
		} else {
			time = (hh == 0 ? "12" : hs) + ":" + ms + " AM";
		}

		return date + " " + time;
	}

	/**
	 * Generates reference code to be used as the counter id.
	 * 
	 * @return String
	 */
	private String getOfflineFormatedRefCode() {
		return getFormatedRefCode(Constants.SELLER_FAB_OFFLINE_BIN + "", this.m_tid);
	}

	/**
	 * Format: sellerId + tid + 3-digit day of year + 5-digit seconds since local midnight. For
	 * example, day 45 at 01:02:05 (3725 s) gives "045" + "03725".
	 */
	public static String getFormatedRefCode(String sellerId, String tid) {
		log.log(Level.INFO, " formating refcode: " + sellerId + ", " + tid);
		Calendar calender = Calendar.getInstance();
		long now = calender.getTimeInMillis();

		// Read, along with now, before the fields are reset to midnight below.
		int julianDay = calender.get(Calendar.DAY_OF_YEAR);

		// get specific day's 0:00 time millis
		calender.set(Calendar.HOUR_OF_DAY, 0);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);

		String days = julianDay + "";
		if (days != null && !days.isEmpty() && days.length() <= 3) {
			if (days.length() == 1) {
				days = "00" + days;
			}

			if (days.length() == 2) {
				days = "0" + days;
			}
		}
		// computed days

		// computed seconds
		long passed = now - calender.getTimeInMillis();
		// At most 86399 seconds, so five digits always suffice and the final else never adds a
		// sixth.
		long secondsPassed = passed / 1000;

		String timeLength = secondsPassed + "";
		int tlen = timeLength.length();
		String formatedNumber = "";

		if (tlen == 1) {
			formatedNumber = days + "0000" + secondsPassed;
		} else if (tlen == 2) {
			formatedNumber = days + "000" + secondsPassed;
		} else if (tlen == 3) {
			formatedNumber = days + "00" + secondsPassed;
		} else if (tlen == 4) {
			formatedNumber = days + "0" + secondsPassed;
		} else {
			formatedNumber = days + secondsPassed;
		}

		String formatedRef = sellerId + tid + formatedNumber;
		log.log(Level.INFO, " formated ref: " + formatedRef);
		return formatedRef;
	}

	/**
	 * Process the data received back from POD device to get the status of POD
	 * device like Pod connected/pod disconnected/pod busy/pod attached to an
	 * external device/pod detached from the external device/wrong driver/pod
	 * connecting.
	 * 
	 * @param status
	 */
	private void processPODStatus(int status) {

		log.log(Level.INFO, " processPODStatus");
		switch (status) {
		case Constants.POD_NOT_CONNECTED:

			// A disconnect is reported as 2011 only when it was not caused by cancelTxnProcess or
			// closeRalnoRia.
			if (!isTxnCancelRequested) {
				POD_CONNECTION_STATUS_MSG = "RalnoRia POD not connected.";
				log.log(Level.INFO, POD_CONNECTION_STATUS_MSG);
				onRalnoRiaListener.onPaymentComplete(Message.TXN_POD_DISCONNECT_CODE, parseToJsonFormate(Message.TXN_POD_DISCONNECT_MSG));
			}

			break;
		case Constants.POD_CONNECTING:
			POD_CONNECTION_STATUS_MSG = "RalnoRia POD connecting...";
			break;
		case Constants.POD_CONNECTED:
			POD_CONNECTION_STATUS_MSG = "RalnoRia POD Connected.";
			log.log(Level.INFO, POD_CONNECTION_STATUS_MSG);
			beginTxnProcess();
			break;
		case Constants.POD_BUSY:
			POD_CONNECTION_STATUS_MSG = "RalnoRia POD Busy.";

			break;
		case Constants.POD_ATTACHED:
			POD_CONNECTION_STATUS_MSG = "RalnoRia POD Attached.";

			break;
		case Constants.POD_DETACHED:
			POD_CONNECTION_STATUS_MSG = "RalnoRia POD Ditached.";

			break;
		case Constants.POD_WRONG_DRIVER:
			POD_CONNECTION_STATUS_MSG = "RalnoRia POD wrong driver.";
			// Reports 2012 first, then closes. sendAmountToPOD skips its 2010 for this status.
			onRalnoRiaListener.onPaymentComplete(Message.DRIVERS_NOT_INSTALLED_CODE,
					parseToJsonFormate(Message.DRIVERS_NOT_INSTALLED_MSG));
			closeRalnoRia();
			break;
		default:
			log.log(Level.INFO, "Incorrect status received: " + status);
			break;
		}
		log.log(Level.INFO, " POD Status: " + status + " - " + POD_CONNECTION_STATUS_MSG);
	}

	private int tapCount = 0;

	/**
	 * Process the tap status received back from the POD device. Only a tap
	 * (status 1) is handled; it restarts the response wait timer.
	 * 
	 * @param status
	 */
	private void processTappedResponse(int status) {
		log.log(Level.INFO, " invoked ProcessTapResp, status: " + status);
		switch (status) {
		case 1:// Tapped
			tapCount++;
			log.log(Level.INFO, " Tap took place, and tap count is: " + tapCount);
			stopTimer();
			// The first tap uses the data already sent by beginTxnProcess. Each later tap sends a
			// new reference code with the same amount. tapCount is never reset, and the timer
			// restarts on every tap.
			if (tapCount > 1) {// The first tap uses the data already sent by
								// beginTxnProcess; later taps send new data.
				// Generated the reference code for txn
				txn_id = getOfflineFormatedRefCode();
				log.log(Level.INFO, " Ref code generated : " + txn_id);

				// Proceed to send data into POD device.
				final String podData = txn_id + txn_amount_in_fils;

				log.log(Level.INFO, "POD is present, and sending data into POD: " + podData);
				podInterface.podSendTxnInfo(podData.getBytes());
				log.log(Level.INFO, "amount sent to POD and waiting for tap on POD.");
			}
			startTimer(responseWaitTimeout);
			break;
		default:
			break;
		}
	}

	/**
	 * Process the data received back from the customer to know the status of
	 * response sent back by the respective customer. Response may be failed or
	 * success by the customer likes these: 1. Failure, 2. Success, and sending
	 * it to the corresponding customer listener class.
	 * 
	 * @param status
	 * @param amount
	 */
	private void processCustomerAck(int status, String amount) {
		log.log(Level.INFO, "invoked process customer ack, status:" + status + ", amount:" + amount);
		// The timer is stopped for any status, including unrecognised ones.
		this.stopTimer();

		// Only the low four bits decide the outcome, e.g. 0x21 is treated as failed. Other values
		// are only logged, leaving isTxnProcessDone false.
		switch (status & 0x0f) {
		case 0:// Success
			log.log(Level.INFO, "Received SUCCESS transaction ack from customer");
			onRalnoRiaListener.onPaymentComplete(Message.TXN_SUCCESS_CODE, parseToJsonFormate(true, Message.TXN_SUCCESS_MSG));

			// Ends the continuation thread's loop before the POD is closed.
			isTxnProcessDone = true;
			log.log(Level.INFO, "Continuation Thread stoped done");
			closeRalnoRia();
			break;
		case 1:// Failed
			log.log(Level.INFO, "Received FAILED transaction ack from customer");
			onRalnoRiaListener.onPaymentComplete(Message.TXN_FAILED_CODE, parseToJsonFormate(false, Message.TXN_FAILED_MSG));
			isTxnProcessDone = true;
			log.log(Level.INFO, "Continuation Thread stoped1 done");
			closeRalnoRia();
			break;
		default:
			log.log(Level.INFO, "Incorrect status received: " + status);
			break;
		}
		log.log(Level.INFO, "processCustomerAck end");

	}

	/**
	 * On a POD status callback, processPODStatus() is invoked.
	 */
	@Override
	public void onPodStatusReceived(int status_no) {
		log.log(Level.INFO, "Received onPodStatusReceived call back, status:" + status_no);
		processPODStatus(status_no);
	}

	/**
	 * Logs the status of an API call.
	 */
	@Override
	public void onApiCallStatusReceived(int api_no, int status) {
		log.log(Level.INFO, "Received onApiCallStatusReceived call back, api_no:" + api_no + ", status:" + status);
	}

	/**
	 * After processing response back from customer, processCustomerAck() is
	 * invoked.
	 */
	@Override
	public void onAmountReceived(int status, String amount) {
		log.log(Level.INFO, "Received onAmountReceived call back, status:" + status + ", amount:" + amount);
		processCustomerAck(status, amount);
	}

	@Override
	public void onTapStatusReceived(int status) {
		log.log(Level.INFO, "Received onTapStatusReceived call back, status:" + status);
		processTappedResponse(status);
	}

}
