/*
 * Result codes and texts handed to the client's listener. Outcome codes run consecutively from
 * 2001 to 2014, and most have a message of the same prefix. Several messages have no matching
 * code.
 */
package com.ralnoria.fab.v2.constants;

public class Message {
	
	//Resulted codes to client.
	public static final int TXN_SUCCESS_CODE = 2001;
	public static final int TXN_FAILED_CODE = 2002;
	public static final int TXN_REQ_CANCELLED_CODE = 2003;
	public static final int TXN_AMOUNT_REQUIRED_CODE = 2004;
	/**
	 * The double underscore is part of the name; it pairs with TXN_AMOUNT_INVALID_MSG.
	 */
	public static final int TXN_AMOUNT_INVALID__CODE = 2005;
	public static final int TXN_AMOUNT_MINIMUM_CODE = 2006;
	public static final int TXN_AMOUNT_MAXIMUM_CODE = 2007;
	public static final int TXN_MTID_REQUIRED_CODE = 2008;
	/**
	 * Used for a wrong length, a non-numeric ID and a signed ID alike, so the client cannot tell
	 * these cases apart by code.
	 */
	public static final int TXN_MTID_INVALID_CODE = 2009;
	public static final int TXN_POD_CONNECT_ENSURE_CODE = 2010;
	public static final int TXN_POD_DISCONNECT_CODE = 2011;
	public static final int DRIVERS_NOT_INSTALLED_CODE = 2012;
	public static final int TXN_REQ_CANCEL_NOT_IN_PROGRESS_CODE = 2013;
	public static final int NO_DLL_FILES_CODE = 2014;
	
	//Resulted message to client.
	public static final String TXN_SUCCESS_MSG = "Transaction Successful";
	public static final String TXN_FAILED_MSG =  "Transaction Failed";
	public static final String TXN_POD_CONNECT_ENSURE_MSG =  "Please ensure POD is connected & turned On. Please try again";
	public static final String TXN_POD_DISCONNECT_MSG =  "POD got disconnected";
	public static final String TXN_REQ_CANCELLED_MSG =  "Transaction request cancelled";
	public static final String NO_DLL_FILES_MSG =  "RalnoRia dependency files are not found";
	public static final String TXN_REQ_CANCEL_NOT_IN_PROGRESS_MSG =  "Transaction is not in-progress/initiated to cancel";
	public static final String TXN_MTID_INVALID_MSG =  "Please request payment with valid 8 digits Merchant's TID";
	public static final String TXN_AMOUNT_INVALID_MSG =  "Please request payment with valid amount";
	public static final String TXN_AMOUNT_REQUIRED_MSG =  "Amount is required to proceed transaction";
	public static final String TXN_MTID_REQUIRED_MSG =  "8 digits merchant's TID is required to proceed transaction";
	/**
	 * This text and the next one describe the 100 and 9999999 fils limits in
	 * validateRequestDetails; change them together with those limits.
	 */
	public static final String TXN_AMOUNT_MINIMUM_MSG =  "Requested payment amount should be equal to or greater than 100 Fils";
	public static final String TXN_AMOUNT_MAXIMUM_MSG =  "The bill amount should be less than AED 100,000";
	public static final String DRIVERS_NOT_INSTALLED_MSG = "POD drivers are not installed, please install the drivers &try again";
	/**
	 * From here down, the messages have no code constant of their own.
	 */
	public static final String ASK_CUST_FOR_TAP_MSG = "Please ask customer to Tap On POD";
	public static final String TXN_INITIATED_MSG = 	"Transaction has been initiated, please wait...";
	public static final String TXN_PENDING_SUCCESSFULL_MSG = "Not able to get transaction response, confirm transaction with customer";
	public static final String TXN_FAILED_PARTIAL = "Transaction Failed, Invalid data received";
	public static final String ERR_MSG_TXN_REQ_CANCELLED_POD_DISCONNECTED = "Transaction request cancelled, because POD disconnected";
	
	
	
}
