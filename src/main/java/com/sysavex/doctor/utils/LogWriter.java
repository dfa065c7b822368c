/*
 * Appends one timestamped line per call to a text file in the cache directory, creating the
 * directory first if needed. Each call opens the file, writes, flushes and closes it.
 */
package com.sysavex.doctor.utils;

import com.sysavex.doctor.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Help write some file with special log string.<br>
 * @ClassName
 * LogWriter
 */
public class LogWriter {

	public static void print(String log) {
		File mFile = new File(Config.CACHE_DIR);
		if (!mFile.exists()) {
			try {
				mFile.mkdirs();
			} catch (Exception e) {
			}
		}
		File file = new File(mFile, "dkdoctorlog.txt");
		try {
			// The true argument opens the file in append mode, so earlier entries are kept.
			Writer mWriter = new BufferedWriter(new FileWriter(file, true), 2048);
			mWriter.write("[" + TimeFormatUtils.logTimeFormat(System.currentTimeMillis()) + "]");
			mWriter.write(log);
			mWriter.write("\n");
			mWriter.flush();
			mWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
