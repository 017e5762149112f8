/*
 * Pairs a time string with a count and orders items by month, parsing both times as yyyy-MM; if
 * either string fails to parse, the pair compares as equal.
 */
package com.Valnovio.pictureshare;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCountItem implements Comparable<TimeCountItem>
{
	public String time = "";
	public int count = 0;

	@Override
	public int compareTo(TimeCountItem another)
	{
		int ret = 0;
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM");
		try
		{
			Date date = sdf.parse(time);
			Date anoterDate = sdf.parse(another.time);
			if(date.after(anoterDate))
			{
				ret = 1;
			}
			else if(date.before(anoterDate))
			{
				ret = -1;
			}
			else
			{
				ret = 0;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
}
