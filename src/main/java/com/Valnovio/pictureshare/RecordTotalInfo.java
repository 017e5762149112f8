/*
 * Holds a total count, a today count and a count for each time key. Callers add per-time counts
 * and read them back as TimeCountItem objects.
 */
package com.Valnovio.pictureshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordTotalInfo {
	public int totalSize = 0;
	public int todaySize = 0;
	Map<String, Integer> other = new HashMap<String, Integer>();
	public void addItem(String time,Integer count){
		// A repeated time key replaces the earlier count rather than adding to it.
		other.put(time, count);	
	}
	
	public int getSize(){
		
		return other.size();
	}
	
	public List<TimeCountItem> transMapToList(){
		// The items come out in HashMap iteration order, not sorted by time.
		final Iterator<String> it = other.keySet().iterator();
		List< TimeCountItem > time_list = new ArrayList< TimeCountItem >();
		
	    while(it.hasNext()){
	    	final String key = it.next().toString();
	    	final int count = other.get(key);
	    	TimeCountItem item = new TimeCountItem();
	    	item.time = key;
	    	item.count = count;
	    	Mylog.Log_v("key = " + key + " count"+count);
	    	time_list.add(item);
	    }
		
		return time_list;
	}
}
