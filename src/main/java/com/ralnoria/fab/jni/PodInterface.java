/*
 * Bridges the transaction process and a native POD library. The native methods send commands to
 * the library. The methods under the POD call backs banner take status values and forward each one
 * to the MainTxnProcess given at construction; podStatusReceived first stores the status in that
 * object's POD_STATUS field. native_init and connect log, then call the matching native method.
 */
package com.ralnoria.fab.jni;

import com.ralnoria.fab.v2.log.LogToFile;
import com.ralnoria.fab.v2.process.MainTxnProcess;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PodInterface {
	
	/**
	 * Set only by the constructor. Every callback dereferences it, so a PodInterface built with
	 * null throws NullPointerException on its first callback.
	 */
	private MainTxnProcess mainTxnProcess = null;
	static Logger log = new LogToFile(PodInterface.class.getName()).logger;
	
	/**
	 * Declared without Java bodies; calling any of these before the implementing native library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public native void nativeinit();
	public native void podConnect(int pbocp);
	public native void podDisconnect();
	public native boolean podSendTxnInfo(byte[] txnInfo);
	public native boolean podCancelTxn();
	public native boolean podSendTxnStatus(int status, byte[] ResponseInfo);
	public native boolean podRestart();
	
	public PodInterface(MainTxnProcess mainTxnProcessInstance)
	{
		this.mainTxnProcess = mainTxnProcessInstance;
		
		log.log(Level.INFO, " Initialized PodInterface.");
	}
	
	/********************* POD Call backs **************************/

	void podStatusReceived(int status_no){
		
		System.out.println("POD status_no : "+status_no);
		// The status is stored before forwarding, so POD_STATUS already holds the new value when
		// onPodStatusReceived runs.
		this.mainTxnProcess.POD_STATUS = status_no;
		
		log.log(Level.INFO, " POD status received from POD:"+status_no+", and assigned to main POD_STATUS.");
		
		log.log(Level.INFO, " Sending to onPodStatusReceived call backe from txn process.");
		this.mainTxnProcess.onPodStatusReceived(status_no);
		
	}

	void apiCallStatusReceived(int api_no, int status){
		log.log(Level.INFO, " API call status received from POD, api_no:"+api_no+", status:"+status);
		
		log.log(Level.INFO, " Sending to onPodStatusReceived call backe from txn process.");
		this.mainTxnProcess.onApiCallStatusReceived(api_no, status);
	}

	void onAckRecv(int status, String amount) {
		log.log(Level.INFO, " Customer ack received from POD, status:"+status +", amount: "+amount);
		
		log.log(Level.INFO, " Sending to onPodStatusReceived call backe from txn process.");
		this.mainTxnProcess.onAmountReceived(status, amount);
		
	}

	void onTappedStatus(int status) {
		log.log(Level.INFO, " Tapped status received from POD, status:"+status);
		
		log.log(Level.INFO, " Sending to onPodStatusReceived call backe from txn process.");
		this.mainTxnProcess.onTapStatusReceived(status);
		
	}
	
	public  void native_init()
	{
		log.log(Level.INFO, " invoked \"nativeinit\" api");
		nativeinit();
	}
	
	public  void connect()
	{
		log.log(Level.INFO, " invoked \"podConnect\" api");
		// connect always passes 1 for pbocp; callers cannot choose another value.
		int pbocp = 1;
		podConnect(pbocp);
	}
}
