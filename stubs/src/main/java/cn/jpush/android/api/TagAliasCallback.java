/* Stand-in for JPush's alias callback type (see JPushInterface in this folder). */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
