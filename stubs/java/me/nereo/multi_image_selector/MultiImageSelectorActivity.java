// Stand-in for the multi_image_selector library's MultiImageSelectorActivity (the phone's gallery). It shows nothing
// and at once returns RESULT_OK with, under EXTRA_RESULT, picks from the image files (jpg, jpeg, png, gif, webp, bmp;
// by name) in the folder named by the system property "cyclingworld.gallery": in MODE_MULTI (the default) the paths
// of EXTRA_DEFAULT_SELECTED_LIST followed by the folder's other images, up to EXTRA_SELECT_COUNT (default 9) in all;
// in MODE_SINGLE the folder's first image, as one tap would. Nothing to return (no folder, no images): RESULT_CANCELED,
// as when the user backs out. There is no camera: EXTRA_SHOW_CAMERA is ignored.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MultiImageSelectorActivity extends Activity {
    public static final String GALLERY_PROPERTY = "cyclingworld.gallery";

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        boolean single = in.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE;
        int max = single ? 1 : in.getIntExtra(EXTRA_SELECT_COUNT, 9);
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> defaults = in.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (!single && defaults != null)
            result.addAll(defaults);
        String folder = System.getProperty(GALLERY_PROPERTY);
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")
                        && !result.contains(f.getAbsolutePath()))
                    result.add(f.getAbsolutePath());
            }
        }
        while (result.size() > max)
            result.remove(result.size() - 1);
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        }
        finish();
    }
}
