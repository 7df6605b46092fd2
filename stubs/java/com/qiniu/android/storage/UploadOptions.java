// Stand-in for Qiniu's UploadOptions: the app always passes null.
package com.qiniu.android.storage;

public final class UploadOptions {
}
