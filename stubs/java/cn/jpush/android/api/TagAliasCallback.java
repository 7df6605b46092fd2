// Stand-in for JPush's TagAliasCallback: told how setting the alias and tags went (0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
