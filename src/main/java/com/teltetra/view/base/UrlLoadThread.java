/*
 * Checks local image paths in the background and reports only the files that exist.
 */
package com.teltetra.view.base;

import java.io.File;
import java.util.ArrayList;

/**
 * 在后台线程中找出已存在的本地图片，再交给ImageBrowseHandler（what=1）以本地图片重新加载
 */
final class UrlLoadThread implements Runnable {
    private ImageBrowseView view;

    private String[] localImgs;

    UrlLoadThread(ImageBrowseView view, String[] localImgs) {
        this.view = view;
        this.localImgs = localImgs;
    }

    @Override
    public void run() {
        ArrayList<String> paths = new ArrayList<String>();
        for (String path : localImgs) {
            // Only paths that exist at this moment are kept, in the same order as localImgs.
            if (new File(path).exists()) {
                paths.add(path);
            }
        }
        // Without any local image the pages already shown are kept.
        if (paths.size() > 0) {
            // Sending through the handler moves the reload to the handler's thread, since this
            // code runs in the background. The array travels as msg.obj.
            view.handler.sendMessage(view.handler.obtainMessage(1, paths.toArray(new String[paths.size()])));
        }
    }
}
