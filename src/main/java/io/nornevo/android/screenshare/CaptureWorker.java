/*
 * Keeps screen capture running as long-lived work. doWork promotes the worker to the foreground,
 * then builds the MediaProjection from the consent code and Intent that PlayerController left in
 * its static fields and stores the result back in PlayerController.mediaProjection. It then
 * reports PROGRESS true and stays blocked on the latch until onStopped counts it down.
 * getForegroundInfoAsync and doWork both build their ForegroundInfo through createForegroundInfo,
 * so both show the same notification.
 */
package io.nornevo.android.screenshare;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.screencapture.PlayerController;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * doWork runs on WorkManager's background executor, so the blocking below holds the work in
 * RUNNING without stalling the main thread.
 */
public class CaptureWorker extends Worker {
    //released when the work is stopped
    public final CountDownLatch latch = new CountDownLatch(1);


    @Override
    public final Result doWork() {
        //blocks this worker until it is stopped
        Future<Void> future = setForegroundAsync(createForegroundInfo());
        try {
            //wait for foreground process to be up
            while (!future.isDone()) {
                // Polls every 100 ms; an interrupt here ends the work with failure through the
                // outer catch.
                Thread.sleep(100L);
            }
            // Rethrows a failed promotion as ExecutionException, which ends the work with failure.
            future.get();
            // The projection is requested only after the worker is in the foreground with the
            // media projection type.
            PlayerController.mediaProjection = PlayerController.mediaProjectionManager.getMediaProjection(PlayerController.resultCode, PlayerController.resultData);
            // Dereferences the result, so a null projection throws here, before any progress is
            // reported.
            PlayerController.mediaProjection.toString();

            // Tells observers of the work progress that the projection is ready. onStopped sets
            // this back to false.
            setProgressAsync(new Data.Builder().putBoolean("PROGRESS", true).build());

            //wait until the work is stopped
            try {
                // A count of 1 means the single countDown in onStopped releases this wait.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // An interrupted wait still reports success.
            return Result.success();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        //if something went wrong
        return Result.failure();
    }

    @Override
    public final ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Built synchronously and wrapped in an already-completed future, with the same
        // notification as doWork's promotion.
        return Futures.immediateFuture(createForegroundInfo());
    }

    //to show the notification and stay in foreground
    public final ForegroundInfo createForegroundInfo() {
        //cancel intent for the notification's stop action
        Context context = getApplicationContext();
        // The "stop" action cancels this work by id, which leads to onStopped and releases the
        // latch.
        PendingIntent intent = WorkManager.getInstance(context).createCancelPendingIntent(getId());

        // The same id names the channel and the notification's channel.
        String channelId = "EscsScreenRecorder";

        // Android O and later need a notification channel before the notification can be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Example live streaming foreground service notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Creating a channel whose id already exists adds no second channel, so this can run
            // on every call.
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);

            NotificationManager notificationManager =
                    getApplicationContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        // Ongoing notification whose single action fires the cancel intent built above.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentTitle("Example is live streaming your screen")
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .addAction(android.R.drawable.ic_menu_delete, "stop", intent)
                .setChannelId(channelId)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        // The media projection service type is passed only when both the app's target SDK and the
        // device are Q or later.
        if (getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Notification id 101 is used on both branches, so every call updates the same
            // notification.
            return new ForegroundInfo(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            return new ForegroundInfo(101, notification);
        }
    }

    /**
     * WorkManager's default factory creates workers through this (Context, WorkerParameters)
     * constructor.
     */
    public CaptureWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final void onStopped() {
        setProgressAsync(new Data.Builder().putBoolean("PROGRESS", false).build());

        //unblock doWork, otherwise it would wait forever
        latch.countDown();
        super.onStopped();
    }
}
