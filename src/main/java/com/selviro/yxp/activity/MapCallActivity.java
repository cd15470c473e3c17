/*
 * Shows a map for an order being called. It centres on the user's position and draws the driving
 * route between the order's start and end points. onCreate sets up the map and location layer and
 * asks for one location fix. It then asks the server for the order's positions and prepares a
 * RouteSearch. The positions are parsed and given to an asynchronous drive-route query, whose
 * result onDriveRouteSearched draws. MapView is handed each lifecycle call so the map follows the
 * activity.
 */
package com.selviro.yxp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.CallingCarInitModel;
import com.selviro.yxp.map.overlay.EletaxiDrivingRouteOverlay;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_map_call)
public class MapCallActivity extends BaseActivity
        implements AMapLocationListener, RouteSearch.OnRouteSearchListener {
    /**
     * Kept as a field, but only initMap uses it.
     */
    private MyLocationStyle myLocationStyle;
    private AMapLocationClient mapLocationClient = null;
    private AMapLocationClientOption mapLocationClientOption = null;
    private AMap aMap;
    @ViewInject(R.id.map)
    MapView viewMap;

    /**
     * Built in onCreate. callingCarInit's reply uses it to start the route query.
     */
    private RouteSearch routeSearch;
    // 起点经纬度
    private  LatLonPoint startPoint ;
    // 目的地经纬度
    private  LatLonPoint endPoint ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        viewMap.onCreate(savedInstanceState);
        // AMap is fetched after MapView.onCreate, and initMap fetches it again.
        aMap = viewMap.getMap();


        // The map is set up before the first fix so that onLocationChanged can move its camera.
        initMap();
        startLocation();

        callingCarInit();

        // This instance is also the route listener, so only onDriveRouteSearched among the four
        // callbacks does any work.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

    }


    private void initMap() {
        aMap = viewMap.getMap();
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        // The top (alpha) byte of this ARGB colour is zero, so the accuracy circle has no visible
        // fill.
        myLocationStyle.radiusFillColor(0x00ff00ff);
        myLocationStyle.strokeWidth(1.0f);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        // Enables the map's own location layer. It is separate from the AMapLocationClient fix
        // that moves the camera.
        aMap.setMyLocationEnabled(true);
        UiSettings settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);// 是否显示定位按钮
        settings.setCompassEnabled(false);// 是否显示指南针
    }


    private void callingCarInit() {
        Map<String, String> params = new HashMap<>();
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        // The order id comes from the launching intent each time and goes through encry like the
        // passenger id.
        params.put("orderId", encry(getIntent().getStringExtra("orderId")));
        new ApiCaller().call("taxihailing.callingCarInit", params, new TypeToken<CallingCarInitModel>() {

                }.getType(),
                new ApiCallback<CallingCarInitModel>() {
                    @Override
                    protected void onSuccess(CallingCarInitModel model) {

                        // The server gives the positions as strings, and StringUtil turns each
                        // into a LatLonPoint.
                        startPoint = StringUtil.parseToPositionPoint(model.getStartPosition());
                        endPoint = StringUtil.parseToPositionPoint(model.getEndPosition());
                        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路

                        // The result comes back on the listener set in onCreate, in
                        // onDriveRouteSearched.
                        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询


                    }

                    @Override
                    protected void onFailure(Throwable ex, String errorMsg) {
                        super.onFailure(ex, errorMsg);
                    }
                });
    }


    /**
     * 放大
     *
     * @param view
     */
    @Event(R.id.map_in)
    private void zoomIn(View view) {
        // Changes the zoom by one level without animation. zoomOut below does the reverse.
        aMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    /**
     * 缩小
     *
     * @param view
     */
    @Event(R.id.map_out)
    private void zoomOut(View view) {
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }



    private void startLocation() {
        // Made on the first call and reused on later presses of the locate button; onDestroy
        // destroys it.
        if (mapLocationClient == null) {
            mapLocationClient = new AMapLocationClient(this);
        }
        // A fresh option is built on each call, even when the client is reused.
        mapLocationClientOption = new AMapLocationClientOption();
        mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per call, so each press of the locate button recentres the camera once.
        mapLocationClientOption.setOnceLocation(true);
        mapLocationClient.setLocationListener(this);
        mapLocationClient.setLocationOption(mapLocationClientOption);
        mapLocationClient.startLocation();
    }


    /**
     * 定位
     *
     * @param view
     */
    @Event(R.id.map_loc)
    private void loc(View view) {
        // Asks for a new fix through the same client.
        startLocation();
    }

    /**
     * 指定司机
     * @param view
     */
    @Event(R.id.map_call_select_driver)
    private void openSelectDriver(View view) {
        // Passes this screen's order id on to driver selection.
        startActivity(new Intent(getApplicationContext(), SelectDriverActivity.class).putExtra("orderId", getIntent().getStringExtra("orderId")));
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Failed or null fixes leave the camera where it is.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is destroyed but the field is not cleared, so nothing should use it
        // afterwards.
        if (mapLocationClient != null) {
            mapLocationClient.onDestroy();
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        viewMap.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        viewMap.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        viewMap.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        viewMap.onSaveInstanceState(outState);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * Only the first path is drawn. The result code parameter is not checked, so a failure shows
     * up here only as a null or empty path list.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        // 路径规划失败时没有可绘制的路线
        if (driveRouteResult == null || driveRouteResult.getPaths() == null
                || driveRouteResult.getPaths().isEmpty()) {
            return;
        }
        DrivePath drivePath = driveRouteResult.getPaths().get(0);
        EletaxiDrivingRouteOverlay routeOverlay = new EletaxiDrivingRouteOverlay(
                this, aMap, drivePath,
                driveRouteResult.getStartPos(),
                driveRouteResult.getTargetPos(), null);
        // The route is drawn without node markers along the way.
        routeOverlay.setNodeIconVisibility(false);
        routeOverlay.addToMap();
        // The camera then zooms to fit the whole route, replacing the centring from the location
        // fix.
        routeOverlay.zoomToSpan();
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
