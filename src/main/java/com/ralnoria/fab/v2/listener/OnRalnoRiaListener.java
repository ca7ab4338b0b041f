/*
 * One callback that reports a payment outcome as a status code plus response text.
 */
package com.ralnoria.fab.v2.listener;

public interface OnRalnoRiaListener {
	public void onPaymentComplete(int paymentStatus,String response);
}
