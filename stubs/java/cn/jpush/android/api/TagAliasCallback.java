package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush push service (not served): result of setting the alias and tags.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
