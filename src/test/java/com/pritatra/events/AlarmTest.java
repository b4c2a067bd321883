/*
 * Robolectric tests for the alarm path. startService runs AlarmService once, checks it stops
 * itself and returns the alarm it left with AlarmManager. ring stores the sound file, registers
 * that file with the shadow media player, sets the alarm stream volume, fires the alarm and drains
 * the main looper. press sends a notification button action the same way. Each test then reads the
 * state of MainActivity's static media player and notification id 100; because that player is
 * shared, the @After hook resets it.
 */
package com.pritatra.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Playable here only because ring registers media info for its data source; the service reads
     * it from preferences under "filePath".
     */
    private static final String FILE = "file:///sdcard/alarm.mp3";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    private final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    /**
     * The key ShadowMediaPlayer matches when the player sets this URI, so addMediaInfo and
     * addException registrations apply to it.
     */
    private final DataSource dataSource = DataSource.toDataSource(context, Uri.parse(FILE));

    @After
    public void resetPlayer() {
        // The player is a static field, so without this a STARTED or PAUSED state would leak into
        // the next test; reset returns it to IDLE.
        MainActivity.mMediaPlayer.reset();
    }

    private ScheduledAlarm startService() {
        // startCommand(0, 1) delivers one start with flags 0 and start id 1;
        // peekNextScheduledAlarm reads the alarm without removing it.
        AlarmService service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        return shadowOf(alarmManager).peekNextScheduledAlarm();
    }

    private void ring(int alarmVolume) {
        ShadowMediaPlayer.addMediaInfo(dataSource, new ShadowMediaPlayer.MediaInfo());
        // EMULATE makes a call in the wrong player state act as on a device instead of being
        // ignored, so state checks reflect the real order of calls.
        shadowOf(MainActivity.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // commit writes synchronously, so the value is stored before the alarm fires.
        context.getSharedPreferences("schedules", 0).edit().putString("filePath", FILE).commit();
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
        // idle runs the receiver and any work it posts on the main thread before the caller
        // asserts.
        shadowOf(alarmManager).fireAlarm(startService());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private State playerState() {
        return shadowOf(MainActivity.mMediaPlayer).getState();
    }

    private String buttons() {
        Notification notification = shadowOf(notificationManager).getNotification(100);
        // The notification must be ongoing; the result joins the first two action titles, e.g.
        // "stop pause".
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return notification.actions[0].title + " " + notification.actions[1].title;
    }

    @Test
    public void serviceSetsOneExactAlarmAtStoredDate() {
        // Starting twice, with date 5000 then 9000, must leave one alarm at 9000: the second
        // schedule replaces the first, which carries the same request code 123.
        context.getSharedPreferences("schedules", 0).edit().putLong("date", 5000L).commit();
        startService();
        context.getSharedPreferences("schedules", 0).edit().putLong("date", 9000L).commit();
        ScheduledAlarm alarm = startService();

        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(9000L, alarm.triggerAtTime);
        assertEquals(123, shadowOf(alarm.operation).getRequestCode());
        assertEquals(NewAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void serviceWithNothingStoredFiresAtOnce() {
        // With no "date" stored the trigger time is 0, a time already past.
        assertEquals(0L, startService().triggerAtTime);
    }

    @Test
    public void alarmPlaysFileAndShowsStopAndPause() {
        ring(5);
        assertEquals(State.STARTED, playerState());
        assertEquals("stop pause", buttons());
    }

    @Test
    public void alarmAtVolumeZeroStaysSilent() {
        ring(0);
        // At volume 0 the source is set but never started, so the player stays INITIALIZED and no
        // notification is posted; the later ring at volume 5 shows the same player can still
        // start.
        assertEquals(State.INITIALIZED, playerState());
        assertNull(shadowOf(notificationManager).getNotification(100));
        ring(5);
        assertEquals(State.STARTED, playerState());
    }

    @Test
    public void alarmWithUnreadableFileDoesNotCrash() {
        // setDataSource now throws IOException for this file; the player must stay IDLE and no
        // notification appear.
        ShadowMediaPlayer.addException(dataSource, new IOException());
        ring(5);
        assertEquals(State.IDLE, playerState());
        assertNull(shadowOf(notificationManager).getNotification(100));
    }

    @Test
    public void pauseThenPlayButtons() {
        ring(5);
        press("pauseAlarm");
        assertEquals(State.PAUSED, playerState());
        // Pausing swaps the second button to "play", and playing swaps it back.
        assertEquals("stop play", buttons());
        press("playAlarm");
        assertEquals(State.STARTED, playerState());
        assertEquals("stop pause", buttons());
    }

    @Test
    public void stopButtonResetsPlayerAndRemovesNotification() {
        ring(5);
        press("stopAlarm");
        assertEquals(State.IDLE, playerState());
        assertNull(shadowOf(notificationManager).getNotification(100));
    }

    @Test
    public void notificationTapOpensMainActivity() {
        ring(5);
        // The tap target is the notification's content intent, which must open MainActivity.
        PendingIntent tap = shadowOf(notificationManager).getNotification(100).contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }
}
