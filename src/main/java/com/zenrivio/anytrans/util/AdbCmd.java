package com.zenrivio.anytrans.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

public class AdbCmd {
	private String encoding = System.getProperty("file.encoding");

	/**
	 * Runs the command and returns its standard output lines. Standard error is discarded. Any
	 * exception only prints a stack trace, and the lines read so far are returned, so the result
	 * is never null.
	 */
	public List<String> excute(String[] cmd) {
		List<String> resultList = new LinkedList<String>();
		Process proc;
		try {
			proc = new ProcessBuilder(cmd).redirectError(new File("/dev/null")).start();
			BufferedInputStream in = new BufferedInputStream(
					proc.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				try {
					// Each line is turned back into bytes in the encoding named by file.encoding
					// and then read as UTF-8. A line whose encoding is unsupported is dropped.
					byte[] bytes = line.getBytes(encoding);
					String utf8Str = new String(bytes, StandardCharsets.UTF_8);
					resultList.add(utf8Str);
				} catch (UnsupportedEncodingException e1) {
				}
			}

			// This wait happens only after standard output has ended. A nonzero exit still returns
			// the collected lines, and only exit code 1 prints a message.
			if (proc.waitFor() != 0) {
				if (proc.exitValue() == 1)
					System.err.println("cmdExcute Failed!");
			}
			br.close();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultList;
	}

	/**
	 * The string is split on whitespace, as Runtime.exec splits it, so an argument containing
	 * spaces needs the array overload. Standard error is discarded.
	 */
	public List<String> excute(String cmd) {
		List<String> resultList = new LinkedList<String>();
		Process proc;
		try {
			proc = new ProcessBuilder(cmd.trim().split("[ \t\n\r\f]+")).redirectError(new File("/dev/null")).start();
			BufferedInputStream in = new BufferedInputStream(
					proc.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				try {
					byte[] bytes = line.getBytes(encoding);
					String utf8Str = new String(bytes, StandardCharsets.UTF_8);
					resultList.add(utf8Str);
				} catch (UnsupportedEncodingException e1) {
				}
			}

			if (proc.waitFor() != 0) {
				if (proc.exitValue() == 1)
					System.err.println("cmdExcute Failed!");
			}
			br.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}
}
