package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plain stand-in for the push SDK's entry point, which no registry serves: push is a service this
 * build does not rebuild, so no message ever arrives. It keeps the stopped flag, the alias and the
 * tags it is given (in memory) and answers each TagAliasCallback with success (0). The action
 * strings are the SDK's, which the manifest's receiver filter also names.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean sStopped;
    private static String sAlias;
    private static Set<String> sTags = new LinkedHashSet<>();

    public static void init(Context context) {
        // Nothing to start: there is no push service.
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    public static void stopPush(Context context) {
        sStopped = true;
    }

    /** The tags the SDK accepts: 1..40 letters, digits, Chinese characters or _@!#$&*+=.| */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : tags) {
            if (tag != null && tag.matches("[\\w@!#$&*+=.|\\u4e00-\\u9fa5]{1,40}")) {
                valid.add(tag);
            }
        }
        return valid;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        sAlias = alias;
        sTags = new LinkedHashSet<>(tags);
        if (callback != null) {
            callback.gotResult(0, sAlias, sTags);
        }
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
        if (callback != null) {
            callback.gotResult(0, sAlias, sTags);
        }
    }
}
