/*
 * Writes the full stack trace of an uncaught exception to a text file under the hidden .nabuza
 * folder on external storage. The file is named from GameUtils.timestampName(). It then hands the
 * same thread and throwable to the handler that was the default when this object was built.
 */
package com.syrator.nabuza.crash;

import android.os.Environment;

import com.syrator.nabuza.GameUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final String logDir;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler() {
		logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/.nabuza/";
		// Read once, at construction; every crash is forwarded to whatever handler was default at
		// that moment.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		final String logFileName = GameUtils.timestampName() + ".txt";
		final String exception;
		{
			final StringWriter str = new StringWriter();
			PrintWriter writer = new PrintWriter(str);
			throwable.printStackTrace(writer);
			exception = str.toString();
			writer.close();
		}

		// Any failure creating the folder or writing the file is printed and dropped, so the
		// forward to the earlier handler at the end still runs.
		try {
			File directory = new File(logDir);
			if (!directory.exists()) {
				directory.mkdir(); // directory is created;
			}

			BufferedWriter bos = new BufferedWriter(new FileWriter(logDir + "/"
					+ logFileName));
			bos.write(exception);
			bos.flush();
			bos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		defaultHandler.uncaughtException(thread, throwable);
	}
}
