/*
 * Entry point for payment requests. It checks the merchant ID and amount, reports any rejection to
 * the listener as a failure JSON string, and otherwise starts a new MainTxnProcess. requestPaymet
 * is synchronized, so only one call at a time replaces the current process. cancelTxnProcess is
 * not synchronized and reads the field once. main runs one request from two command-line arguments
 * and prints the listener's result.
 */
package com.ralnoria.fab.v2;

import com.ralnoria.fab.v2.constants.Message;
import com.ralnoria.fab.v2.listener.OnRalnoRiaListener;
import com.ralnoria.fab.v2.log.LogToFile;
import com.ralnoria.fab.v2.process.MainTxnProcess;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class RalnoRia_FAB {
	
	/**
	 * Null until the first valid request. Each later request closes and replaces it.
	 */
	private MainTxnProcess mainTxnProcess = null;
	private static Logger log = new LogToFile(RalnoRia_FAB.class.getName()).logger;

	
	public RalnoRia_FAB(){
		
		log.log(Level.INFO, "Initialized RalnoRia_FAB");
	}
	public static void main(String args[]){
		
		// args[0] is the merchant ID and args[1] the amount in fils. Fewer than two arguments
		// throws ArrayIndexOutOfBoundsException.
		new RalnoRia_FAB().requestPaymet(args[0], args[1], new OnRalnoRiaListener() {
			@Override
			public void onPaymentComplete(int paymentStatus, String response) {
				System.out.println(paymentStatus + " " + response);
			}
		});
	}
	
	public synchronized boolean requestPaymet( String merchantID_8Digit, String txnAmountInFils, OnRalnoRiaListener onRalnoRiaListener){
		
		log.log(Level.INFO, "requested RalnoRia paymet with merchantID_8Digit:"+merchantID_8Digit+
				", txnAmountInFils:"+txnAmountInFils+", onRalnoRiaListener:"+onRalnoRiaListener);
		
		// A null listener is refused before validation because every validation error is reported
		// through it. In that case the caller gets only false and no callback.
		if(onRalnoRiaListener != null){
			
			// The previous process is closed and dropped before validation, so even an invalid
			// request ends a transaction that is still running.
			if( mainTxnProcess != null ){
				
				mainTxnProcess.closeRalnoRia();
				
				log.log(Level.INFO, "Stoping before initialized process.");
				mainTxnProcess = null;
			}
			
			if(validateRequestDetails(merchantID_8Digit, txnAmountInFils, onRalnoRiaListener)){
				
				log.log(Level.INFO, "input data is valid and starting txn process.");
				
				mainTxnProcess = new MainTxnProcess(merchantID_8Digit, txnAmountInFils, onRalnoRiaListener);
				mainTxnProcess.beginTxnProcess();
				
				// true means the process was started, not that the payment finished; the outcome
				// arrives later through the listener.
				return true;
			}
			else{
				log.log(Level.INFO, "input data is not valid to process txn, please request with valid input.");
				return false;
			}
		}
		else{
			
			log.log(Level.INFO, "call back instance is required to send txn reponse.");
			return false;
		}
	}
	
	public void cancelTxnProcess(){
		
		log.log(Level.INFO, "invoked cancelTxnProcess().");
		
		// Read once, as requestPaymet may null the field in between.
		MainTxnProcess mainTxnProcess = this.mainTxnProcess;
		if( mainTxnProcess != null ){
			
			mainTxnProcess.cancelTxnProcess();
		}
		else{
			log.log(Level.INFO, "Txn request is not process to cancel.");
		}
	}
	
	/**
	 * Checks run in a fixed order: ID present, ID length 8, amount present, ID numeric, no sign,
	 * slash or L characters in the ID, amount numeric, amount range. The first failure calls
	 * onPaymentComplete once with its code and a failure JSON, then returns false. Because amount
	 * presence is checked before ID digits, "ABCDEFGH" with an empty amount yields
	 * TXN_AMOUNT_REQUIRED_CODE.
	 */
	private boolean validateRequestDetails(String merchantID_8Digit, String txnAmountInFils, OnRalnoRiaListener onRalnoRiaListener){
		
		String ERR_MSG = null;
		
			//merchant id is not empty and checking length equal to 8
		if(merchantID_8Digit != null && !merchantID_8Digit.isEmpty()){
			
			// Length is tested before content, so "1234567" gets the invalid code and not the
			// required code.
			if(merchantID_8Digit.length() != 8) {
					ERR_MSG = Message.TXN_MTID_INVALID_MSG;
					log.log(Level.INFO, ERR_MSG);
					onRalnoRiaListener.onPaymentComplete(Message.TXN_MTID_INVALID_CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
					
					return false;
			}
		}
		else{
			ERR_MSG = Message.TXN_MTID_REQUIRED_MSG;
			log.log(Level.INFO, ERR_MSG);
			onRalnoRiaListener.onPaymentComplete(Message.TXN_MTID_REQUIRED_CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
			
			return false;
		}
		
		//transaction amount in fils
		if(txnAmountInFils != null && !txnAmountInFils.isEmpty()){
			
				//validating merchant tid is numeric
			try{
				
				// Long.parseLong accepts a leading sign, so "+1234567" or "-1234567" (8
				// characters) passes here. The character check below is what rejects them.
				Long.parseLong(merchantID_8Digit);
			}
			catch(Exception e){
				ERR_MSG = Message.TXN_MTID_INVALID_MSG;
				log.log(Level.INFO, ERR_MSG);
				onRalnoRiaListener.onPaymentComplete(Message.TXN_MTID_INVALID_CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
				
				return false;
			}
			
				//validating merchant tid is only digits, not float, long, etc..
			try{
				if(!(merchantID_8Digit.contains("-") || merchantID_8Digit.contains("+") || merchantID_8Digit.contains("/")
						 || merchantID_8Digit.contains("L") || merchantID_8Digit.contains("l"))){
					
					//valid merchant tid
				}
				else{
					ERR_MSG = Message.TXN_MTID_INVALID_MSG;
					log.log(Level.INFO, ERR_MSG);
					onRalnoRiaListener.onPaymentComplete(Message.TXN_MTID_INVALID_CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
					
					return false;
				}
			}
			catch(Exception e){
				ERR_MSG = Message.TXN_AMOUNT_INVALID_MSG;
				log.log(Level.INFO, ERR_MSG);
				onRalnoRiaListener.onPaymentComplete(Message.TXN_AMOUNT_INVALID__CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
				
				return false;
			}
			
			try{
				//validating amount string is number or not
				long amnt = Long.parseLong(txnAmountInFils);
				
				// Accepted range is 100 to 9999999 fils inclusive. "99" or "-5" gets the minimum
				// code and "10000000" the maximum code. A value too long for a long, such as
				// "99999999999999999999", throws at parse and gets the invalid-amount code
				// instead.
				if(amnt >= 100){
					
					if(amnt <= 9999999){
						
						//aceptable amount is equal to 100 Fils or more than 100 Fils and less than AED 100,000 / 9999999 Fils
						return true;
					}
					else{
						ERR_MSG = Message.TXN_AMOUNT_MAXIMUM_MSG;
						log.log(Level.INFO, ERR_MSG);
						onRalnoRiaListener.onPaymentComplete(Message.TXN_AMOUNT_MAXIMUM_CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
						
						return false;
					}
				}
				else{
					ERR_MSG = Message.TXN_AMOUNT_MINIMUM_MSG;
					log.log(Level.INFO, ERR_MSG);
					onRalnoRiaListener.onPaymentComplete(Message.TXN_AMOUNT_MINIMUM_CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
					
					return false;
				}
			}
			catch(Exception e){
				ERR_MSG = Message.TXN_AMOUNT_INVALID_MSG;
				log.log(Level.INFO, ERR_MSG);
				onRalnoRiaListener.onPaymentComplete(Message.TXN_AMOUNT_INVALID__CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
				
				return false;
			}
		}
		else{
			ERR_MSG = Message.TXN_AMOUNT_REQUIRED_MSG;
			log.log(Level.INFO, ERR_MSG);
			onRalnoRiaListener.onPaymentComplete(Message.TXN_AMOUNT_REQUIRED_CODE, parseToJsonFormate(txnAmountInFils, ERR_MSG));
			
			return false;
		}
	}
	
	/**
	 * Every response built here has success false, the amount exactly as passed (even null or
	 * unparsable), and empty txn_id and txn_time. The message is the only field that differs
	 * between errors.
	 */
	private String parseToJsonFormate(String txn_amount, String message){
		
		
		JSONObject jSonResponse = new JSONObject();
		
		jSonResponse.put("success", false);
		jSonResponse.put("amount", txn_amount);
		jSonResponse.put("txn_id", "");
		jSonResponse.put("txn_time", "");
		jSonResponse.put("message", message);
		
		return jSonResponse.toJSONString();
	}
}
