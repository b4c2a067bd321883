/*
 * Schedules one exact wake-up alarm that broadcasts back to this receiver, and handles both that
 * alarm and the notification buttons. The actions "stopAlarm", "playAlarm" and "pauseAlarm" reset,
 * start or pause the shared MainActivity player, then remove or redraw the notification. Any other
 * intent, including the alarm's own intent that carries no action, reads the saved file path and
 * plays it through NotificationScheduler.showNotification.
 */
package com.pritatra.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class NewAlarmReceiver extends BroadcastReceiver {

	 @Override
	 public void onReceive(Context context, Intent intent) {


       Log.d("reminder","new alarm receiver"); 

       // The instanceof check also rejects a null action, so equals is never called on null.
       if(intent!=null && intent.getAction() instanceof String && intent.getAction().equals("stopAlarm")){

    	   // reset clears the loaded sound, so the sound is set up again on the next alarm through
    	   // showNotification.
    	   MainActivity.mMediaPlayer.reset();
    	   NotificationScheduler.notificationBuilder(context,MainActivity.class, "remove");


       }
       else if(intent!=null && intent.getAction() instanceof String && intent.getAction().equals("playAlarm")){
           Log.d("reminder",intent.getAction());

    	   MainActivity.mMediaPlayer.start();    	  
    	   // The notification is redrawn with the opposite button: after a start it offers pause,
    	   // and after a pause it offers play.
    	   NotificationScheduler.notificationBuilder(context,MainActivity.class, "pause");


       }

       else if(intent!=null && intent.getAction() instanceof String && intent.getAction().equals("pauseAlarm")){
           Log.d("reminder",intent.getAction());

    	   MainActivity.mMediaPlayer.pause();
    	   NotificationScheduler.notificationBuilder(context,MainActivity.class, "play");


       
       }

       else{ 	
           Log.d("reminder","in else setting notification!!");

    	   // Reads the same preference keys that MainActivity's bridge writes.
    	   SharedPreferences pref =  context.getSharedPreferences("schedules", Context.MODE_PRIVATE);
            String filePath = pref.getString("filePath", null);
            Log.d("reminder",filePath);
            Uri fileUri = Uri.parse(filePath);
          	NotificationScheduler.showNotification(context,MainActivity.class,"You have 5 unwatched videos","Watch them now?",fileUri);
    	      
              Log.d("reminder","notified");

       
   }
	 }

	 
	 
	  public void setAlarm(Context context, String filePath, long date)
	  {
	    Intent i = new Intent(context, NewAlarmReceiver.class);
	    
	    // The request code is fixed at 123 and FLAG_UPDATE_CURRENT is set, so each call replaces
	    // the pending alarm instead of adding another. Only the latest reminder stays scheduled.
	    PendingIntent pi = PendingIntent.getBroadcast(context, 123, i, PendingIntent.FLAG_UPDATE_CURRENT);
	   
	    AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Date d = new Date(date);
	    Calendar cal=Calendar.getInstance();
	    cal.setTime(d);

	    // date is in epoch milliseconds, and the Date/Calendar round trip returns it unchanged.
	    // RTC_WAKEUP wakes the device at that wall-clock time.
	    am.setExact(AlarmManager.RTC_WAKEUP,
               cal.getTimeInMillis(), pi);
	    Log.d("reminder","reminder Set end");

	  }
}
