// Stand-in for the AMap search SDK's BusRouteResult: only named by OnRouteSearchListener; no bus routes are searched.
package com.amap.api.services.route;

public class BusRouteResult {
}
