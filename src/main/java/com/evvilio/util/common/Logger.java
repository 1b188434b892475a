/*
 * Subclass of the log4j Logger whose level methods print straight to standard output instead of
 * going through log4j. They filter against one static log4j Level shared by all instances. Each
 * method takes its caller's stack frame and hands it to the static print, which formats in the
 * same two layouts as LogUtil, chosen by pattern_flag. The threshold starts at INFO, so debug
 * calls print nothing until level is lowered.
 */
package com.evvilio.util.common;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class Logger extends org.apache.log4j.Logger implements Serializable {

	private static final long serialVersionUID = -7224024449768941035L;
	
	public static String pattern;

	public Logger() {
	    super(null);
	}

	protected Logger(String name) {
	    super(name);
	}
	
	/**1:详细格式描写<br>0:只打印级别和日志信息<br>*/
	public static int pattern_flag = 1;

	/** DEBUG INFO(default)*/  
	public static org.apache.log4j.Level level = org.apache.log4j.Level.INFO;
	
	public void off(Object obj) {
	    // Index 0 is getStackTrace and 1 is this method, so index 2 is the caller whose class,
	    // method and line are reported.
	    StackTraceElement c = Thread.currentThread().getStackTrace()[2];
	    print(c,obj,org.apache.log4j.Level.OFF);
	}
	public void fatal(Object obj) {
	    StackTraceElement c = Thread.currentThread().getStackTrace()[2];
	    print(c,obj,org.apache.log4j.Level.FATAL);
	}
	public void error(Object obj) {
	    StackTraceElement c = Thread.currentThread().getStackTrace()[2];
	    print(c,obj,org.apache.log4j.Level.ERROR);
	}
	public void error(Object obj,Exception e) {
	    StackTraceElement c = Thread.currentThread().getStackTrace()[2];
	    print(c,obj,org.apache.log4j.Level.ERROR);
	    // The trace is printed to standard error even when the message is filtered out.
	    e.printStackTrace();
	}
	public void warn(Object obj) {
	    StackTraceElement c = Thread.currentThread().getStackTrace()[2];
	    print(c,obj,org.apache.log4j.Level.WARN);
	}
	@Override
	public void info(Object obj)  {
	    StackTraceElement c = Thread.currentThread().getStackTrace()[2];
	    print(c,obj,org.apache.log4j.Level.INFO);
	}
	@Override
	public void debug(Object obj) {
	    StackTraceElement c = Thread.currentThread().getStackTrace()[2];
	    print(c,obj,org.apache.log4j.Level.DEBUG);
	}
	
	private static void print(StackTraceElement c,Object obj,org.apache.log4j.Level msgLevel){
		
		// Compares log4j's integer levels: with the INFO threshold (20000), DEBUG (10000) is
		// dropped and WARN (30000) is printed, and OFF messages always pass because OFF is
		// Integer.MAX_VALUE.
		if(msgLevel.toInt() >= level.toInt()){
	    	String time = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"); 
		    String className  = c.getClassName();
		    String methodName = c.getMethodName();
		    int lineNumber = c.getLineNumber();
		    String ip = null;
			try {
				// A failed lookup leaves ip null, which is printed as "null".
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		    if(pattern_flag == 1){
		        // msgLevel.toString gives the level name, such as WARN.
		        String line = time+" "+msgLevel.toString()+" ["+ip+"] "+ className+"."+methodName + "["+lineNumber+"]" + ": "+obj;  
		        System.out.println(line);
	    	} else if(pattern_flag == 0){
	    		String line = msgLevel.toString() + "  "+ obj;  
		        System.out.println(line);
	    	}
	    }
	}
}
