// Stand-in for the Baidu map SDK's TransitRouteResult: the app only names the type (it plans biking routes only).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
