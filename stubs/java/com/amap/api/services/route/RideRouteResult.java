// Stand-in for the AMap search SDK's RideRouteResult: only named by OnRouteSearchListener; no ride routes are searched.
package com.amap.api.services.route;

public class RideRouteResult {
}
