/*
 * Checks that binding NotifIconService makes it read the active notifications and publish only the
 * clearable ones into the static notifIcons array, keeping each one's package name and icon id.
 */
package com.alnotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotifIconServiceTest {
    @Test
    public void boundListenerCollectsTheClearableNotificationIcons() {
        ServiceController<NotifIconService> controller = Robolectric.buildService(NotifIconService.class).create();
        NotifIconService service = controller.get();
        Notification mail = new Notification();
        mail.icon = 17301500;
        Notification ongoing = new Notification();
        // FLAG_ONGOING_EVENT makes this notification non-clearable, so it has to be left out.
        ongoing.flags = Notification.FLAG_ONGOING_EVENT;
        shadowOf(service).addActiveNotification("com.example.mail", 1, mail);
        shadowOf(service).addActiveNotification("com.example.player", 2, ongoing);

        controller.bind();
        // The service collects the icons in work run on the main looper after binding; moving the
        // clock 1200 ms forward lets that delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        // One entry is left: the ongoing notification was dropped and the mail one kept with its
        // icon id.
        assertEquals(1, NotifIconService.notifIcons.length);
        assertEquals("com.example.mail", NotifIconService.notifIcons[0].packageName);
        assertEquals(17301500, NotifIconService.notifIcons[0].iconId);
    }
}
