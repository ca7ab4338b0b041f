/*
 * Callbacks for device events: connection status, API call status, an amount with status, and
 * taps.
 */
package com.ralnoria.fab.v2.listener;

public interface OnPODListener {
	public void onPodStatusReceived(int status_no);

	public void onApiCallStatusReceived(int api_no, int Status);

	public void onAmountReceived(int status, String amount);

	public void onTapStatusReceived(int status);
}
