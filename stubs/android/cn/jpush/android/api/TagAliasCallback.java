package cn.jpush.android.api;

import java.util.Set;

/**
 * Plain stand-in for the push SDK (see JPushInterface): the answer to setting an alias and tags.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
