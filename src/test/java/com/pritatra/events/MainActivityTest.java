/*
 * Robolectric tests of MainActivity: its WebView must have JavaScript on, expose the "jsInterface"
 * bridge and load the bundled launch page; the "cdvStartInBackground" extra moves the task to the
 * back; and the bridge's setReminder must store the schedule and start AlarmService.
 */
package com.pritatra.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsLaunchPageWithBridge() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is looked up by view id 100.
        WebView webView = activity.findViewById(100);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("jsInterface") instanceof MainActivity.JavaScriptInterface);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        // Confirms the asset the WebView loads is packaged and not empty.
        assertTrue(activity.getAssets().open("www/index.html").available() > 0);
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void startInBackgroundMovesTaskToBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("cdvStartInBackground", true);
        // setup runs the whole create, start and resume sequence, so the move to the back must
        // happen by then.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void setReminderStoresScheduleAndStartsAlarmService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(100);
        ((MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("jsInterface"))
                .setReminder("file:///sdcard/alarm.mp3", 1234567L);

        // setReminder writes the file under "filePath" and the time under "date" in the
        // "schedules" preferences, the keys AlarmTest feeds the service.
        SharedPreferences pref = activity.getSharedPreferences("schedules", Context.MODE_PRIVATE);
        assertEquals("file:///sdcard/alarm.mp3", pref.getString("filePath", null));
        assertEquals(1234567L, pref.getLong("date", 0));
        assertEquals(AlarmService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
