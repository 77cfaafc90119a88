package com.beldatra.platform.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A class for dumping out the appearance of some event state.
 * These messages always go to System.out.
 * If you need a debug log file then redirect the output at java execution time.
 * <br>
 *
 */
public class DebugTracerPlatform {
    
    /**
	 * Detail trace level.
	 */
	public static final int  DETAIL_TRACE = 0;
    
    /**
	 * Debug trace level.
	 */
    public static final int  DEBUG_TRACE = 1;
    
    /**
	 * Warning trace level.
	 */
    public static final int  WARNING_TRACE = 2;
    
    /**
	 * Software error trace level.
	 */
    public static final int  SOFTWARE_ERROR = 3;
    
    /**
	 * Exception trace level.
	 */
    public static final int  EXCEPTION = 4;
	
	/**
	 * Debug Level.
	 */
	private static int  debugLevel = DEBUG_TRACE;

	/**
	 * Tigger of debug.
	 */
	private static boolean  debug = true;

   /** Set the log mode 
        *  true:screen;false:log
   */
	private static boolean screenMode = true;
	
	/**
	 * The line separator string. 
	 * This is the value of the line.separator property at the moment that the stream was created.
	 */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");      //$NON-NLS-1$
	
	/**
	 * Output writer.
	 */
	private static PrintWriter osWriter = new PrintWriter(System.out, true);

	
	/**
     * Print a log message.
     * 
     * @param level log level
     * @param moduleName module name
     * @param methodName method name
     * @param strContent log text info
     */
    public static void trace(int level, String moduleName, String methodName, String strContent) {
        writeLog(level, moduleName, methodName, strContent);
    }

		/**
	 * Write log message to the output writer.
	 * 
	 * @param level log level
	 * @param moduleName module name
	 * @param methodName method name
	 * @param strContent log text info
	 */
	synchronized private static void writeLog(int level, String moduleName, String methodName, String strContent) {

		if (!debug || level < debugLevel)
			return;

	  StringBuffer buffer = new StringBuffer();
	  // Build log message, mark prefix of the messaging string.
	  buildPrefix(buffer);
		
    if (level == SOFTWARE_ERROR){
        buffer.append(" | ERROR | "); //$NON-NLS-1$
       }
    else if (level == WARNING_TRACE){
        buffer.append(" | WARNING | ");//$NON-NLS-1$
       }
    else if (level == EXCEPTION){
        buffer.append(" | EXCEPTION | ");
       }
    else if (level == DEBUG_TRACE){
        buffer.append(" | DEBUG | ");
    }
    else{
        buffer.append(" | DETAIL | ");
    }
    
    buffer.append((moduleName!=null)? moduleName : " ");//$NON-NLS-1$
    buffer.append(" | ");
    buffer.append((methodName!=null)? methodName : " ");//$NON-NLS-1$
    buffer.append(" | ");
    buffer.append((strContent!=null)?strContent: " ");   //$NON-NLS-1$
    buffer.append(LINE_SEPARATOR);

    osWriter.write(buffer.toString());
    osWriter.flush();
		return;
	}
	
		/**
	 * Build prefix of the messaging string.
	 * 
	 * @param buffer message buffer.
	 * @return prefix String.
	 */
	synchronized private static StringBuffer buildPrefix(final StringBuffer buffer) {
	
		//add current thread name.
		buffer.append('[');
		buffer.append(Thread.currentThread().getName());
		buffer.append(']');
		
		//add time stamp.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // ISO format
		buffer.append( format.format(date) );
		
		return buffer;
	}
	
	/**
	 * Show the detail information with trace method.
	 * 
	 * @param info  the log text.   
	 */
	public static void traceDetail(String info){
		if(!debug || !(debugLevel<=DETAIL_TRACE))
			return;
		trace(DETAIL_TRACE, "","",info);	
	}
		
    /**
	 * Show the debug information with trace method.
	 * 
	 * @param info  the log text.   
	 */
	public static void trace(String info){
		if(!debug || !(debugLevel<=DEBUG_TRACE))
			return;
		trace(DEBUG_TRACE, "","",info);	
	}
	
    /**
	 * Show the warning information with trace method.
	 * 
	 * @param info  the log text.   
	 */
	public static void traceWarning(String info){
		if(!debug || !(debugLevel<=WARNING_TRACE))
			return;
		trace(WARNING_TRACE, "","",info);	
	}
	
	/**
	 * Show the error information with trace method.
	 * 
	 * @param info  the log text.   
	 */
	public static void traceError(String info){
		if(!debug || !(debugLevel<=SOFTWARE_ERROR))
			return;
		trace(SOFTWARE_ERROR, "","",info);	
	}
	
	/**
	 * Log the exception information.
	 * 
	 * @param throwable  the throwable object.
	 */
	public static void trace(Throwable throwable) {
	    if(!debug)
			return;
      	if(throwable!=null){
      		StringWriter writer = new StringWriter();
      		PrintWriter printWriter = new PrintWriter(writer);
      		throwable.printStackTrace(printWriter);
      		printWriter.flush();
      		DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,"", "","Exception trace in DebugTracerPlatform " + throwable);
      		DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION,"", "", writer.toString());
      	}
	}
	
	/**
	 * Log the exception information.
	 * 
	 * @param exception  the exception object.
	 */
	public static void trace(Exception exception) {
	    trace((Throwable)exception);
	}
	
	/**
	 * Set the log level with trace method.
	 * 
	 * @param level  int value of the trace level.     
	 */
    public static void setDebugLevel(int level){
    	if(level!=DebugTracerPlatform.DETAIL_TRACE && level!=DebugTracerPlatform.DEBUG_TRACE && level!=DebugTracerPlatform.WARNING_TRACE
    			&& level!=DebugTracerPlatform.EXCEPTION && level!=DebugTracerPlatform.SOFTWARE_ERROR)
    		throw new IllegalArgumentException("Trace log level should be value of DEBUG_TRACE,WARNING_TRACE or SOFTWARE_ERROR.");//$NON-NLS-1$
    	DebugTracerPlatform.debugLevel = level;
    }
    
    /**
	 * @return Returns the debug level.
	 */
	public static int getDebugLevel() {
		return debugLevel;
	}

	/**
	 * @return Returns the debug trigger.
	 */
	public static boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug The debug to set.
	 */
	public static void setDebug(boolean debug) {
		DebugTracerPlatform.debug = debug;
	}

    /**
	 * @return Returns the screen mode.
	 */
	public static boolean isScreenMode() {
		return screenMode;
	}
}
