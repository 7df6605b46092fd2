// Stand-in for the Baidu map SDK's MKOLSearchRecord: one city that offline map data exists for (size in bytes).
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public int size;
}
