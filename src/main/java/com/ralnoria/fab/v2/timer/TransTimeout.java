/*
 * Runs a Swing countdown that, once started, decrements a seconds counter each second on the event
 * thread. When the counter reaches zero, the timer halts itself, clears the running flag and
 * prints a pending-transaction message. timerStart resets the count before starting, and timerStop
 * halts it early.
 */
package com.ralnoria.fab.v2.timer;

import com.ralnoria.fab.v2.constants.Message;
import com.ralnoria.fab.v2.log.LogToFile;
import com.ralnoria.fab.v2.process.MainTxnProcess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

public class TransTimeout {
	
	private int secondsLeft = 65;
	public Timer timer = null;
	private int delay = 1000;
	private MainTxnProcess mainTxnProcess;
    public boolean isTimerRunning = false;
	
    static Logger log = new LogToFile(TransTimeout.class.getName()).logger;

	public TransTimeout(){
		log.log( Level.INFO, " Initializing TransTimeout" );
		// Ticks once per delay and stops the timer when the countdown reaches zero
		ActionListener counter  = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(secondsLeft==0){
					timer.stop();
					isTimerRunning=false;
					System.out.println(Message.TXN_PENDING_SUCCESSFULL_MSG);
				}
				// Also runs on the stopping tick, so the counter ends at -1. With delaysec 3,
				// ticks read 3, 2, 1 and 0, so it stops on the fourth tick, about four seconds in.
				secondsLeft--;
			}
		};

		timer = new Timer(delay, counter);
		log.log( Level.INFO, " Initialized Trans time out" );
		
	}

	public void timerStart(MainTxnProcess mainTxnProcess, int delaysec){
		log.log( Level.INFO, " invoked timerStart with delay: "+ delaysec);
		this.mainTxnProcess = mainTxnProcess;
		if(timer != null){
			// A negative value never equals zero, so only timerStop would halt it.
			secondsLeft = delaysec;
			timer.start();
			isTimerRunning = true;
		}
	}
	
	public void timerStop(){
		log.log( Level.INFO, " stoping timer" );
		if(timer != null){timer.stop();}
		isTimerRunning = false;
		log.log( Level.INFO, " timer stoped" );
	}
}
