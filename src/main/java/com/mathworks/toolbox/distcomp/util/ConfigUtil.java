package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.control.ServiceType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * ConfigUtil has several utility functions for use in config files.
 */
public class ConfigUtil {

	private ConfigUtil() {
	}

	/**
	 * @return a timestamp for the current date and time, of the following
	 *         format: "yy-MM-dd_HH-mm-ss_SSS"
	 */
	public static String getTimeStamp() {

		// SimpleDateFormat is not thread-safe, so it must not be moved into a shared field without
		// synchronization. The formatter uses the default locale and time zone.
		SimpleDateFormat simpledateformat = new SimpleDateFormat();
		simpledateformat.applyPattern("yy-MM-dd_HH-mm-ss_SSS");
		Date date = new Date();
		return simpledateformat.format(date);

	}

	/**
	 * Delegates to com.sun.jini.config.ConfigUtil.concat.
	 * @param buffer
	 * @return the concatenation of the items in the given buffer.
	 */
	public static String concat(Object buffer[]) {
		return com.sun.jini.config.ConfigUtil.concat(buffer);
	}

	public static String concat(String a, String b) {
		// A null argument appears as the text "null".
		return a + b;
	}

	public static boolean or(boolean a, boolean b) {
		return a || b;
	}
	
	public static String fullfile(String a, String b) {
	    // A null parent a makes the result just b.
	    return new File(a, b).getPath();
	}
	
	public static String path(String[] paths) {
	    StringBuffer pathbuff = new StringBuffer();
        for ( String s : paths){
            // The separator follows every entry, including the last. On Unix, {"a", "b"} gives
            // "a:b:", and an empty array gives "".
            pathbuff.append(s).append(File.pathSeparator);
        }
        
        return pathbuff.toString();
	}
	
	/**
	 * Concatenate array second onto array first.
	 * 
	 * @param first
	 * @param second
	 * @return the elements of first followed by the elements of second,
	 * 	with null arrays treated as empty and null or empty elements removed.
	 */
	public static String[] concat(String[] first, String[] second) {
	   List<String> list = new ArrayList<String>();
	   if(first != null) {
	      list.addAll(Arrays.asList(first));
	   }
	   if(second != null) {
	      list.addAll(Arrays.asList(second));
	   }
	   Iterator<String> iterator = list.iterator();
	   while(iterator.hasNext()) {
	      String element = iterator.next();
	      if(element == null || element.equals("")) {
	         iterator.remove();
	      }
	   }
	   return list.toArray(new String[0]);
	}
	
	public static String getServicePostfix(String serviceType) {
		return ServiceType.getStringByServiceType(serviceType, "_jobmanager_log",
			"_lookup_log", "_mlworker_log", "_phoenix_log", null);
	}
	
	public static String getServiceSharedVMPostfix(String serviceType) {
	    return ServiceType.getStringByServiceType(serviceType, "_jobmanager_sharedvm_log",
	            "_lookup_sharedvm_log", "_mlworker_sharedvm_log", "_phoenix_sharedvm_log", null);
	}
	
	public static String[] getJVMStartupFlags(String jvmFlags) {
        // Splitting on single whitespace characters leaves empty tokens for runs of spaces, and
        // concat drops them. For example, "-Xms64m  -Xmx1g" gives {"-Xms64m", "-Xmx1g"}.
        String[] result = jvmFlags.replaceAll( "-MDCE_DUMMY", "" ).split( "\\s" );
        return concat(result, new String[0]);
    }
	
	/**
	 * This returns null, not an empty array, when the port string is null, is not a number or
	 * falls outside 1024 to 65535.
	 */
	public static String[] getJVMDebugProperties(String portString) {
        String[] result = null;
        
        try {
            int port = Integer.parseInt(portString);
            if ( port > 1023 && port < 65536 ) {
	            result = new String[] {String.format( "-agentlib:jdwp=transport=dt_socket,address=%d,server=y,suspend=n", port)};
	            System.out.println("Service has been started with java debugging enabled.");
	            System.out.println("You can attach the java debugger to this service with following command: jdb -attach "+ port);
            }
        } catch (Throwable t) {
            // do nothing - simply return no additional properties.  
        }
        
        return result;
    }
	
	public static String ifThenElse(boolean expr, String trueCase, String falseCase) {
	    return expr ? trueCase : falseCase;
	}
}
