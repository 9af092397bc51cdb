/*
 * Formats a time given as whole seconds since the epoch into date or time text, and reads a
 * millisecond tick count from the system clock. GetDateFormat and GetTimeFormat each pick a
 * formatter by flag. Flag 0 takes a caller pattern passed through convertMcToJavaFormat, which
 * swaps three whole-pattern tokens for SimpleDateFormat letters before formatting.
 */
package com.almevel.util;

import android.os.SystemClock;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTime
{
   static final String TAG = "DateTime";
   
   public static String GetDateFormat(int flag, int time, String format)
   {
      // The cast to long before multiplying by 1000 keeps large second counts from overflowing
      // int; 2000000000 s becomes 2000000000000 ms.
      Date datetime = new Date((long)time*1000);
      String tmps;
      
      // Flag 1 gives the short locale date, and flag 2 or any unknown flag the long locale date,
      // both in the default time zone; only flag 0 formats in GMT.
      switch(flag)
      {
      case 1:
         tmps=DateFormat.getDateInstance(DateFormat.SHORT).format(datetime);
         break;
         
      case 2:
         tmps=DateFormat.getDateInstance(DateFormat.LONG).format(datetime);
         break;
         
      case 0:
         // The pattern is replaced only when it equals a mapped token as a whole, so a longer
         // pattern such as "ddd MMM" passes through unchanged.
         SimpleDateFormat sdf=new SimpleDateFormat(convertMcToJavaFormat(format));
         sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
         tmps=sdf.format(datetime);
         break;
         
      default:
         DateFormat dateFormat;
         dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
         tmps=dateFormat.format(datetime);
         break;
      }
      
      return tmps;
   }
   
   public static String GetTimeFormat(int flag, int time, String format)
   {
      Log.i(TAG,"DateTime::GetTimeFormat flags["+flag+"] seconds["+time+"] format["+format+"]");
      Date datetime = new Date((long)time*1000);
      String tmps;
      
      // Every branch here formats in GMT, unlike GetDateFormat's locale branches; flag 1 and
      // unknown flags give medium locale time, and flag 2 gives short.
      switch(flag)
      {
      case 1:
         DateFormat dateFormat= DateFormat.getTimeInstance(DateFormat.MEDIUM);
         dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
         tmps=dateFormat.format(datetime);
         break;
         
      case 2:
         DateFormat shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
         shortTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
         tmps=shortTimeFormat.format(datetime);
         break;     
         
      case 0:
         // An empty pattern on flag 0 falls back to medium locale time instead of building a
         // SimpleDateFormat from it.
         if(format.equals("")) 
         {
           DateFormat mediumTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
           mediumTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
           tmps=mediumTimeFormat.format(datetime);
         } 
         else 
         {
           SimpleDateFormat sdf=new SimpleDateFormat(convertMcToJavaFormat(format));
           sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
           tmps=sdf.format(datetime);
         }
         break;
         
      default:
         DateFormat df3 = DateFormat.getTimeInstance(DateFormat.MEDIUM);
         df3.setTimeZone(TimeZone.getTimeZone("GMT"));
         tmps=df3.format(datetime);
         break;
      } 
      
      return tmps;
   }
   
   private static String convertMcToJavaFormat(String format)
   {
      String jformat;
      
      jformat = format;
      // Only an exact match is mapped: "ddd" and "dddd" become the short and full stand-alone day
      // names, and "tt" becomes the AM/PM marker; anything else is returned as given.
      if(jformat.equals("ddd")) {
         jformat="ccc";
      } else if(jformat.equals("dddd")) {
         jformat="cccc";
      } else if(jformat.equals("tt")) {
         jformat="a";
      }
      
      return jformat;
   }
   
   public static long GetTickCount()
   {
      // elapsedRealtime counts from boot, including deep sleep, so wall-clock changes do not move
      // it.
      return SystemClock.elapsedRealtime(); // in ms
   }
}
