/*
 * Hosts the Cordova web view and gives page script a bridge named "jsInterface". Its setReminder
 * call saves a file path and time to the "schedules" preferences, then starts AlarmService to
 * schedule them. The class also holds the static context and MediaPlayer that the receiver and
 * notification code share.
 */
package com.pritatra.events;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    
    /**
     * Set in onCreate, and the bridge reads preferences through it, so setReminder depends on
     * onCreate having run first.
     */
    public static Context context;
    /**
     * One player for the whole process: NotificationScheduler loads and starts the sound on it,
     * and NewAlarmReceiver pauses, resumes or resets it.
     */
    public static MediaPlayer mMediaPlayer = new MediaPlayer();
    
    @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        context = getApplicationContext();
        Log.d("reminder","MainActivity");
      
        Bundle extras = getIntent().getExtras();
        // When the launch carries cdvStartInBackground, the task is moved behind other apps
        // instead of being shown.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        WebView wV =(WebView) appView.getEngine().getView();
        wV.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the bridge through the global "jsInterface", and it can call only
        // the methods marked @JavascriptInterface.
        wV.addJavascriptInterface(new JavaScriptInterface(this), "jsInterface");
        wV.loadUrl(launchUrl);
    }
    
    
    public class JavaScriptInterface {
        Context mContext;
        
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        
        /** Store the reminder in preferences and start the alarm service */
        @JavascriptInterface
        public void setReminder(String filePath, long date) {
            Log.d("reminder","callleed");
            Intent i= new Intent(mContext, AlarmService.class);
            Log.d("reminder",filePath);
            SharedPreferences pref =  MainActivity.context.getSharedPreferences("schedules", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("filePath", filePath); // Storing string
            editor.putLong("date", date); // Storing long
            // commit writes synchronously, so AlarmService sees the new values when the
            // startService call below runs it. The keys are fixed, so each call overwrites the
            // previous reminder.
            editor.commit(); // commit changes
            startService(i);
            
            
        }
    }
}
