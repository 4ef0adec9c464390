/*
 * Holds integer error codes grouped by number range (2101–2103, then 1001–1051) and turns a
 * server's error stream into one string. extractServerError passes the stream to
 * convertStreamToString, which reads it line by line through a BufferedReader and closes the
 * reader afterwards.
 */
package com.telsario.tct.errorHandling;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ErrorHandler {

	//Custom error codes
	public static final int ClientProtocolException = 2101;
	public static final int IOException = 2102;
	public static final int OnPostExecuteException = 2103;

	public static final int InvalidInputModel = 1001;
	public static final int InvalidOperation = 1002;

	public static final int InvalidAppKey = 1010;
	public static final int OutOfDateAppKey = 1011;
	public static final int InactiveAppKey = 1012;
	public static final int InvalidToken = 1020;
	public static final int InactiveToken = 1021;
	public static final int UserNotActive = 1022;

	public static final int EmailDoesntExist = 1030;
	public static final int EmailIsRegistered = 1031;
	public static final int EmailAlreadyAuthenticated = 1032;
	public static final int EmailNotChanged = 1033;

	public static final int PinExpiredOrNotFound = 1040;

	public static final int NoRouteFound = 1050;
	public static final int TooManyVias = 1051;

	/**
	 * Instead of reading program error codes, this simply returns the string read from the stream. Good for debugging.
	 */
	public static String extractServerError(InputStream is){
		return convertStreamToString(is);
	}

	/**
	 * Line terminators are dropped, so a body of "a\nb" comes back as "ab". The bytes are decoded
	 * with the platform default charset. An IOException while reading ends the loop, and whatever
	 * was appended so far is returned.
	 */
	private static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		String line = null;
		BufferedReader reader=null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {

		} finally {
			// Runs in finally whether or not reading failed; a failure while closing is ignored.
			try {
				if (reader!=null)
					reader.close();
			} catch (IOException e) {

			}
		}
		return sb.toString();
	}

}
