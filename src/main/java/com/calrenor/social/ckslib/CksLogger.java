/*
 * Logging entry points whose bodies are empty, so every call returns at once and getLog returns
 * null. DEBUG is a constant false. Callers pass the current CallState, a source tag and a message.
 */
package com.calrenor.social.ckslib;

import com.component.CallState;

public class CksLogger {
	public static final boolean DEBUG = false;

	synchronized public static void addToLog(CallState state, String className, String message){}
	public static void clearLog(){}
	
	public static void printDebug(CallState state, String className, String message){}
	public static void printNative(CallState state, String className, String message){}
	public static void printError(CallState state, String className, String message){}
	public static void printInfo(CallState state, String className, String message){}
	
	public static String getLog() {
		return null;
	}
}
