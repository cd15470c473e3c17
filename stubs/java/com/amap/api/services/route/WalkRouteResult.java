// Stand-in for the AMap search SDK's WalkRouteResult: only named by OnRouteSearchListener; no walk routes are searched.
package com.amap.api.services.route;

public class WalkRouteResult {
}
