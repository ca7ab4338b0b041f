/*
 * Shared integer status codes for the POD connection state, plus the property keys and relative
 * paths for the configuration file and the USB driver installer.
 */
package com.ralnoria.fab.v2.constants;

public class Constants {

	/* POD status codes */
	public static final int POD_NOT_CONNECTED = 	10;
	public static final int POD_CONNECTING    =		11;
	public static final int POD_CONNECTED     =		12;
	public static final int POD_BUSY   	=			13;
	public static final int POD_ATTACHED    =		14;
	public static final int POD_DETACHED     =		15;
	public static final int POD_WRONG_DRIVER   	= 	16;
	/**
	 * Stands apart from the consecutive 10–16 connection codes above.
	 */
	public static final int SELLER_FAB_OFFLINE_BIN	=141;

	public static final int DRIVER_INSTALLED_FLAG = 1;

	public static final String PROP_CONFIG_TERMINALID = "terminal_id";

	public static final String PROP_CONFIG_DRIVER_INSTALLED = "pod_driver_install";
	
	public static final String DRIVER_FILE_PATH = "driver/RalnoRiaUSBDrivers.exe";
	
	public static final String CONFIG_FILE_PATH = "config.properties";
}
