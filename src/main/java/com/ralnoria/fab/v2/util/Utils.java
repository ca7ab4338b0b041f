package com.ralnoria.fab.v2.util;

/**
 * The platform checks that MainTxnProcess uses to choose which native libraries under dllLib/ to
 * load, read from the running JVM.
 */
public class Utils {

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static boolean isX86() {
		return "x86".equals(System.getProperty("os.arch"));
	}

	public static boolean isX64() {
		return "amd64".equals(System.getProperty("os.arch"));
	}
}
