/*
 * Wraps android.util.Log so that a call writes output only while the static logEnable switch is
 * true. The switch starts false, so nothing is written until setLogEnable(true) is called. All
 * callers in the process share the switch and the default tag.
 */
package com.Valnovio.pictureshare;

import android.util.Log;

/** 
 * <打印Log的工具类> 
 * <控制LOG的显示与否
 */ 
public class Mylog {

	/**
	 * Every call reads this switch, so a change takes effect at once for all later calls.
	 */
	private static boolean logEnable = false; //Log 开关   
	private static String logTag = "valnovio";  //默认TAG
	   
    static void setLogEnable(boolean tag) {  
        logEnable = tag;  
    }  
    	
	/**
	 * The overloads that take a tag log under that tag. The single-argument ones log under
	 * "valnovio".
	 */
	static void Log_v(String tag,String msg){  
	    if(logEnable){  
	        Log.v(tag, msg);  
	    }  
	}     
	
    public static void Log_v(String msg){  
	    if(logEnable){  
	        Log.v(logTag, msg);  
	    }  
	}  	
	
    static void Log_d(String tag,String msg){  
	    if(logEnable){  
	        Log.d(tag, msg);  
	    }  
	}
	
    static void Log_d(String msg){  
	    if(logEnable){  
	        Log.d(logTag, msg);  
	    }  
	}  
	
	static void Log_i(String tag,String msg){  
	    if(logEnable){  
	        Log.i(tag, msg);  
	    }  
	}
	
	static void Log_i(String msg){  
	    if(logEnable){  
	        Log.i(logTag, msg);  
	    }  
	}
	
	static void Log_e(String tag,String msg){  
	    if(logEnable){  
	        Log.e(tag, msg);  
	    }  
	}
	
    public static void Log_e(String msg){  
	    if(logEnable){  
	        Log.e(logTag, msg);  
	    }  
	}
	
}
