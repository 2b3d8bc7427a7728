package com.bigbrowncupboard.util;

/**
 * Logger - one line per message, prefixed with the app id and the kind
 */
public class Logger{
	public static final int PRINT = 2;
	public static final int WARN = 4;
	public static final int ERROR = 8;
	
	public static String app_id = "";
	private static int _log_level = PRINT | WARN | ERROR; //mask of the kinds shown
	
	/**
	 * @param level mask of the kinds to show, eg. WARN | ERROR (12) hides print lines
	 */
	public static void setLogLevel(int level){
		_log_level = level;
	}
	
	public static void print(String msg){
		if ((_log_level & PRINT) != 0) System.out.println("[" + app_id + "] " + msg);
	}
	
	public static void warn(String msg){
		if ((_log_level & WARN) != 0) System.err.println("[" + app_id + "] WARN: " + msg);
	}
	
	public static void error(String msg){
		if ((_log_level & ERROR) != 0) System.err.println("[" + app_id + "] ERROR: " + msg);
	}
}
