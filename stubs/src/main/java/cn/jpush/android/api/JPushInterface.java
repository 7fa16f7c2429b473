/*
 * Stand-in for JPush's Android SDK (cn.jpush.android.api.JPushInterface), which no registry
 * serves. It plays the push service on this machine: it keeps whether push is initialised and
 * stopped and the alias it was given, and answers setAliasAndTags as a service that accepted the
 * alias (result 0), on the main thread as the real service does. deliver() is the service
 * handing a push to the app: a broadcast of the JPush action, with its extras, to the app's
 * package and category (where the manifest declares its receiver); a stopped service delivers
 * nothing.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean initialised;
    private static boolean stopped;
    private static String alias;
    private static Set<String> tags;
    private static String registrationId = "";

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        initialised = true;
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            alias = newAlias;
            tags = newTags;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.gotResult(0, newAlias, newTags);
        });
    }

    /** The alias the app last gave (null when it passed none). */
    public static synchronized String getAlias() {
        return alias;
    }

    /**
     * Stand-in extra: the service delivers a push (action e.g. cn.jpush.android.intent.
     * NOTIFICATION_OPENED) with extras to the app; false when push is stopped or not initialised.
     */
    public static boolean deliver(Context context, String action, Bundle extras) {
        synchronized (JPushInterface.class) {
            if (!initialised || stopped) return false;
        }
        Intent intent = new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
        intent.putExtras(extras == null ? new Bundle() : extras);
        context.sendBroadcast(intent);
        return true;
    }
}
