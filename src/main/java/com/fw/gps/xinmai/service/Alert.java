package com.fw.gps.xinmai.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.fw.gps.xinmai.R;

/**
 * The service Home starts outside XG mode. Started with startForegroundService, it puts itself in
 * the foreground with a notification, as Android requires, until it is stopped.
 */
public class Alert extends Service {

    private static final String CHANNEL = "alert";

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder.setChannelId(CHANNEL);
        }
        builder.setSmallIcon(R.drawable.ic_alarm).setContentTitle(getString(R.string.app_name));
        startForeground(1, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
