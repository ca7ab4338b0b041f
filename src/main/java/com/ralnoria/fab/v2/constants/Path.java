/*
 * Relative paths of the log file and the native libraries, with separate 32-bit (x86) and 64-bit
 * (x64) Windows builds of the integration DLL and of libusb.
 */
package com.ralnoria.fab.v2.constants;

public class Path {
	
	//log file and native library paths...
	public static final String LOG_FILE_NAME = "RalnoRiaLog.log";
	public static final String WIN_LIBUSB_32 = "dllLib/libusb/x86/libusb-1.0.dll";
	public static final String WIN_32BIT_DLL = "dllLib/libnative_integ-libV1.0_X86.dll";
	/**
	 * Each architecture has two libusb paths: one directly in its folder and one under an extra
	 * dll subfolder.
	 */
	public static final String LIBUSB_32_REGULAR = "dllLib/libusb/x86/dll/libusb-1.0.dll";
	public static final String WIN_LIBUSB_64 = "dllLib/libusb/x64/libusb-1.0.dll";
	public static final String WIN_64BIT_DLL = "dllLib/libnative_integ-libV1.0_X64.dll";
	public static final String WIN_LIBUSB_64_REGULAR = "dllLib/libusb/x64/dll/libusb-1.0.dll";	
	
}
