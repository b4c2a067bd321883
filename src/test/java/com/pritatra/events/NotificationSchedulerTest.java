/*
 * Tests NotificationScheduler. setReminder must enable the receiver and leave exactly one
 * RTC_WAKEUP alarm, repeating every INTERVAL_DAY with request code 100, at the next time the given
 * hour and minute occur. cancelReminder must remove that alarm and disable the receiver again.
 */
package com.pritatra.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    private final ComponentName receiver = new ComponentName(context, NewAlarmReceiver.class);

    @Test
    public void setReminderEnablesReceiverWithDailyAlarmAtNextTime() {
        // One hour ahead lands today, one hour back rolls over to tomorrow.
        for (int offset : new int[] {1, -1}) {
            // Example at 14:20: offset 1 asks for 15:20, still ahead today; offset -1 asks for
            // 13:20, already past, so the alarm must be tomorrow. Only hour and minute are passed,
            // so crossing midnight needs no special case.
            Calendar time = Calendar.getInstance();
            time.add(Calendar.HOUR_OF_DAY, offset);
            int hour = time.get(Calendar.HOUR_OF_DAY), min = time.get(Calendar.MINUTE);
            NotificationScheduler.setReminder(context, NewAlarmReceiver.class, hour, min);

            // The second pass still counts one alarm, because the new alarm uses the same request
            // code and replaces the first.
            assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
            ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
            // The wait must be more than zero and at most one day, ruling out a past time and a
            // day too late.
            long wait = alarm.triggerAtTime - System.currentTimeMillis();
            assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
            time.setTimeInMillis(alarm.triggerAtTime);
            // Compares minutes of the day, e.g. 15:20 gives 15 * 60 + 20 = 920; seconds are not
            // checked.
            assertEquals(hour * 60 + min, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertEquals(100, shadowOf(alarm.operation).getRequestCode());
        }
        // After both passes the receiver must be left enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void cancelReminderDisablesReceiverAndCancelsAlarm() {
        NotificationScheduler.setReminder(context, NewAlarmReceiver.class, 7, 30);
        // Cancelling right after setting must leave no alarm behind.
        NotificationScheduler.cancelReminder(context, NewAlarmReceiver.class);

        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
