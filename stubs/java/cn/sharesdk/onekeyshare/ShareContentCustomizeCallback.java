// Stand-in for ShareSDK OneKeyShare's ShareContentCustomizeCallback: may change what is shared to a platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
