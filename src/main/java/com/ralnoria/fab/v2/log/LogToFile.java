package com.ralnoria.fab.v2.log;

import com.ralnoria.fab.v2.constants.Path;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogToFile {
	public Logger logger = null;
	public static final int FILE_SIZE = 1024 * 1024 * 100;// 100 MB file
	static FileHandler fileHandler = null;

	static {
		try {
			if (fileHandler == null) {
				// A single handler shared by every logger: one RalnoRiaLog.log in the working
				// directory, capped at 100 MB with one file, appended across runs.
				fileHandler = new FileHandler(Path.LOG_FILE_NAME, FILE_SIZE, 1, true);
			}
		} catch (SecurityException | IOException e) {
			System.out.println("Exception occured while creating RalnoRiaLog file.");
			e.printStackTrace();
		}
	}

	public LogToFile(String className) {

		logger = Logger.getLogger(className);
		// Without a log file the logger keeps only its console output.
		if (fileHandler == null) {
			return;
		}
		// Added once per logger, as several classes may share a class name.
		if (!Arrays.asList(logger.getHandlers()).contains(fileHandler)) {
			logger.addHandler(fileHandler);
		}

		SimpleFormatter formatter = new SimpleFormatter();
		// The formatter is reset on the shared handler at every construction.
		fileHandler.setFormatter(formatter);
	}
}
