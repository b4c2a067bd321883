/*
 * Reads the reminder file path and time saved in the "schedules" preferences and passes them to a
 * NewAlarmReceiver, which schedules an exact alarm. The service then stops itself.
 */
package com.pritatra.events;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class AlarmService extends Service {
	
	NewAlarmReceiver alarm = new NewAlarmReceiver();
	
  @Override
  public void onCreate() {
	  super.onCreate();
	  Log.d("reminder","alarm service create");
  }
	
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	  // The JavaScript bridge in MainActivity writes these values before it starts this service.
	  // With nothing saved, filePath is null and date is 0.
	  SharedPreferences pref =  getSharedPreferences("schedules", Context.MODE_PRIVATE);
	  String filePath = pref.getString("filePath", null);
	  long date = pref.getLong("date", 0);
	  Log.d("reminder","Service Called  "+filePath+"  "+date);
      alarm.setAlarm(this, filePath, date);
      // The alarm is already set by this point, so the service stops at once even though it
      // returns START_STICKY.
      this.stopSelf();
      return Service.START_STICKY;
 }
 
  @Override
 public void onStart(Intent intent, int startId) {
	 Log.d("reminder","Service onStart");
 }
 
 @Override
  public IBinder onBind(Intent intent) {
      return null;
  }
}
