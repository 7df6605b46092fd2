// Stand-in for the Baidu map SDK's MKOLUpdateElement: the download state of one city's offline map (ratio in percent).
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int size;
    public int ratio;
    public int status;
}
