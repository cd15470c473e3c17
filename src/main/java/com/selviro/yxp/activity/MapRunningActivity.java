/*
 * Shows a ride in progress on a map. It loads the order's driver and vehicle details once, then,
 * while the order is in status 1 or 2, polls the order every five seconds and moves the driver's
 * marker. For status 1, each location update asks for a driving route from the driver to the
 * order's start position; for status 2, the route goes to its end position. The asynchronous route
 * callback redraws the route overlay and writes distance, time and a hint into the single
 * info-window view the marker shows. Statuses 4, 5 and 6 close the screen, and finish and
 * onDestroy stop the polling timer.
 */
package com.selviro.yxp.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.WaitingDriverInitModel;
import com.selviro.yxp.bean.WaitingDriverRefreshModel;
import com.selviro.yxp.map.overlay.EletaxiDrivingRouteOverlay;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单进行中地图页
 */
@ContentView(R.layout.activity_map_running)
public class MapRunningActivity extends BaseActivity implements AMap.InfoWindowAdapter, RouteSearch.OnRouteSearchListener {

    /**
     * 司机车辆marker
     */
    private Marker driverMarker;
    /**
     * 目的地marker
     */
    private Marker destMarker;
    private MyLocationStyle myLocationStyle;
    private AMap aMap;
    private RouteSearch routeSearch;
    /**
     * Stays null until the locate button is first pressed.
     */
    private AMapLocationClient mapLocationClient = null;
    private AMapLocationClientOption mapLocationClientOption = null;
    @ViewInject(R.id.map)
    MapView viewMap;

    @ViewInject(R.id.act_running_avatar)
    ImageView imgAvatar;
    @ViewInject(R.id.act_running_name)
    TextView txtName;
    @ViewInject(R.id.act_running_phone)
    ImageView imgPhone;
    @ViewInject(R.id.act_running_vehicle_no)
    TextView txtVehicleNo;
    @ViewInject(R.id.act_running_seats)
    TextView txtSeats;
    @ViewInject(R.id.act_running_vehicle_type)
    TextView txtVehicleType;
    @ViewInject(R.id.act_running_op1)
    TextView txtOp1;
    @ViewInject(R.id.act_running_op2)
    TextView txtOp2;
    @ViewInject(R.id.act_running_op3)
    TextView txtOp3;
    @ViewInject(R.id.act_running_op4)
    TextView txtOp4;

    /**
     * 信息窗口
     */
    private View infoWindow = null;
    /**
     * Endpoints of the latest route query; onDriveRouteSearched hands them to the overlay, so it
     * draws with whatever points the most recent update stored.
     */
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    private EletaxiDrivingRouteOverlay drivingRouteOverlay;
    /**
     * True until the first route is drawn; only that route zooms the camera to fit it, so the
     * five-second redraws leave the user's view alone.
     */
    private boolean isFirstRoute = true;
    /**
     * Created only when the loaded order is in status 1 or 2; null otherwise or after
     * cancellation.
     */
    private Timer timer;
    private TextView txtInfoHint;
    private TextView txtInfoDistance;
    private TextView txtInfoDistanceUnit;
    private View viewTimeLay1;
    private TextView txtInfoTimeLay1Time1;
    private TextView txtInfoTimeLay1Time2;
    private View viewTimeLay2;
    private TextView txtInfoTimeLay2Time;
    private TextView txtInfoTimeLay2TimeUnit;
    private TextView txtInfoPrice;
    /**
     * Last parsed order status; showInfoWindow reads it to pick the hint text.
     */
    private int mOrderStatus;

    private String orderId;
    /**
     * Set by getData's success callback; updateDriverLocationAndStatus reads its start and end
     * positions on every refresh, so it must be loaded before the timer starts, which showData
     * ensures by starting the timer itself.
     */
    private WaitingDriverInitModel initModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be injected before the map view and text fields are touched below.
        super.onCreate(savedInstanceState);
        
        x.view().inject(this);

        orderId = getIntent().getStringExtra("orderId");


        // MapView needs its onCreate call with the saved state before getMap returns a usable map.
        viewMap.onCreate(savedInstanceState);
        aMap = viewMap.getMap();

        // Route results come back asynchronously to onDriveRouteSearched on this activity.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        // The info window is inflated once and reused; showInfoWindow only rewrites the text views
        // cached below.
        infoWindow = LayoutInflater.from(this).inflate(R.layout.view_infowindow_running, null);
        txtInfoHint = infoWindow.findViewById(R.id.info_running_hint1);
        txtInfoDistance = infoWindow.findViewById(R.id.info_running_distance);
        txtInfoDistanceUnit = infoWindow.findViewById(R.id.info_running_distance_unit);
        viewTimeLay1 = infoWindow.findViewById(R.id.info_running_time_lay1);
        txtInfoTimeLay1Time1 = infoWindow.findViewById(R.id.info_running_time_lay1_time1);
        txtInfoTimeLay1Time2 = infoWindow.findViewById(R.id.info_running_time_lay1_time2);
        viewTimeLay2 = infoWindow.findViewById(R.id.info_running_time_lay2);
        txtInfoTimeLay2Time = infoWindow.findViewById(R.id.info_running_time_lay2_time);
        txtInfoTimeLay2TimeUnit = infoWindow.findViewById(R.id.info_running_time_lay2_time_unit);
        txtInfoPrice = infoWindow.findViewById(R.id.info_running_price);

        // Map setup comes before the network load so aMap is ready when the first driver marker is
        // added.
        initMap();
        getData();
    }

    private void getData() {

        // Both identifiers pass through encry before sending; the passenger id is read from SpUtil
        // storage.
        final Map<String, String> map = new HashMap<>();
        map.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        map.put("orderId", encry(orderId));
        new ApiCaller().call("taxihailing.waitingDriverInit", map, new TypeToken<WaitingDriverInitModel>() {
        }.getType(), new ApiCallback<WaitingDriverInitModel>() {
            @Override
            protected void onSuccess(WaitingDriverInitModel bean) {
                // Stored before showData because the display and every later refresh read it.
                initModel = bean;
                showData();
            }

            @Override
            protected void onFailure(Throwable ex, String msg) {
                super.onFailure(ex, msg);
            }
        });
    }

    private void showData() {

        txtName.setText(initModel.getDriverName());
        txtSeats.setText(initModel.getCx());
        txtVehicleNo.setText(initModel.getVehicleNo());
        // Colour, brand and model are joined with no separator.
        txtVehicleType.setText(initModel.getColor() + initModel.getBrand() + initModel.getBrandDetail());

        // The avatar path is appended to a fixed image host and drawn cropped to a circle.
        Glide.with(this).load("https://images.cdn.example/" + initModel.getDriverImg()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgAvatar);

        // A non-numeric status throws NumberFormatException here. Only statuses 1 and 2 start
        // polling; any other status is drawn once and never refreshed.
        mOrderStatus = Integer.parseInt(initModel.getOrderStatus());
        switch (mOrderStatus) {
            case 1:
            case 2:
                startTimer();
                break;
        }

        // The initial location goes through the same path as each refresh, so the first route
        // request starts immediately.
        updateDriverLocationAndStatus(initModel.getDriverLoc(), initModel.getOrderStatus());
    }


    /**
     * 刷新数据
     */
    private void refreshData(WaitingDriverRefreshModel refreshModel) {
        // Only location and status change on refresh; driver and vehicle details stay as the init
        // load set them.
        updateDriverLocationAndStatus(refreshModel.getLoc(), refreshModel.getStatus());
    }

    /**
     * 更新司机位置和订单状态
     */
    private void updateDriverLocationAndStatus(String locStr, String status) {
        LatLng position = StringUtil.parseToPosition(locStr);

        // Created on the first call and moved on later ones, so only one driver marker exists.
        if (driverMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.draggable(false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_up)));
            markerOptions.setFlat(true);
            markerOptions.position(position);
            driverMarker = aMap.addMarker(markerOptions);
        } else {
            driverMarker.setPosition(position);
        }

        // Parsed again so each refresh updates mOrderStatus before the route callback reads it.
        mOrderStatus = Integer.parseInt(status);

        if (1 == mOrderStatus) {

            startPoint = StringUtil.parseToPositionPoint(locStr);
            endPoint = StringUtil.parseToPositionPoint(initModel.getStartPosition());
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 19, null, null, "");
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

            // The window opens now; its text is filled when the asynchronous route result arrives.
            driverMarker.showInfoWindow();
        } else if (2 == mOrderStatus) {

            // Status 2 routes from the driver to the order's end position instead of its start.
            startPoint = StringUtil.parseToPositionPoint(locStr);
            endPoint = StringUtil.parseToPositionPoint(initModel.getEndPosition());
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 19, null, null, "");
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询

            driverMarker.showInfoWindow();
        } else if (3 == mOrderStatus) {
            // Status 3 only shows a toast; the screen stays open and a running timer keeps
            // polling, so this toast repeats every five seconds.
            Toast.makeText(getApplicationContext(), "去支付", Toast.LENGTH_SHORT).show();
        } else if (4 == mOrderStatus || 5 == mOrderStatus) {
            // finish also cancels the timer, so no further refreshes are scheduled.
            Toast.makeText(getApplicationContext(), "已结束", Toast.LENGTH_SHORT).show();
            finish();
        } else if (6 == mOrderStatus) {
            Toast.makeText(getApplicationContext(), "已取消", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startTimer() {
        // A Timer runs its tasks on its own background thread.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        };

        // Zero delay and a 5000 ms period: the first refresh fires at once, then every five
        // seconds until the timer is cancelled.
        timer.schedule(task, 0, 5000);
    }

    private void refresh() {
        // Same encrypted parameters as getData, sent to the refresh endpoint.
        final Map<String, String> map = new HashMap<>();
        map.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        map.put("orderId", encry(orderId));
        new ApiCaller().call("taxihailing.waitingDriverRefresh", map, new TypeToken<WaitingDriverRefreshModel>() {
        }.getType(), new ApiCallback<WaitingDriverRefreshModel>() {
            @Override
            protected void onSuccess(WaitingDriverRefreshModel bean) {
                refreshData(bean);
            }

            @Override
            protected void onFailure(Throwable ex, String msg) {
                super.onFailure(ex, msg);
            }
        });
    }

    private void initMap() {
        // 初始化地图

        aMap = viewMap.getMap();
        // Built-in zoom controls and compass are hidden; the layout's own buttons handle zoom and
        // locating through the @Event methods below.
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        myLocationStyle = new MyLocationStyle();
        // Location updates every 15000 ms.
        myLocationStyle.interval(15000);
        // 定位一次，且将视角移动到地图中心点。
        myLocationStyle.myLocationType(1);
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置定位蓝点精度圆圈的边框颜色的方法
        myLocationStyle.radiusFillColor(0x00ff00ff);// 设置定位蓝点精度圆圈的填充颜色的方法
        myLocationStyle.strokeWidth(1.0f);// 设置定位蓝点精度圆圈的边框宽度方法
        myLocationStyle.showMyLocation(true);// 是否显示蓝点
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        //放大地图
        aMap.moveCamera(CameraUpdateFactory.zoomBy(6));

        // Marker info-window requests go to getInfoWindow below, which returns the shared view.
        aMap.setInfoWindowAdapter(this);//点击标注点显示详情page
    }

    /**
     * Makes the client on the first button press, reuses it on later presses (onDestroy destroys
     * it) and locates only once each time.
     */
    private void startLocation() {
        //初始化定位
        if (mapLocationClient == null) {
            mapLocationClient = new AMapLocationClient(this);
        }
        //初始化定位参数
        mapLocationClientOption = new AMapLocationClientOption();
        //设置返回地址信息
        mapLocationClientOption.setNeedAddress(true);
        //设置定位模式为高精度模式，Hight_Accuracy为高精度模式
        mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mapLocationClientOption.setOnceLocation(true);
        //设置定位参数
        mapLocationClient.setLocationOption(mapLocationClientOption);
        // 启动定位
        mapLocationClient.startLocation();
    }

    /**
     * Bound by xUtils to the layout's map buttons; each moves the camera at once without
     * animation.
     */
    @Event(value = R.id.act_online_map_zoom_in)
    private void zoomIn(View view) {
        aMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    @Event(value = R.id.act_online_map_zoom_out)
    private void zoomOut(View view) {
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * The locate button triggers a one-shot fix through startLocation.
     */
    @Event(value = R.id.act_online_map_loc)
    private void loc(View view) {
        startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer is cancelled here too because the activity can be destroyed without finish
        // being called.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mapLocationClient != null) {
            // Releases the location client created by the locate button, if any.
            mapLocationClient.onDestroy();
        }

        // MapView must be destroyed to release its map resources.
        viewMap.onDestroy();
    }

    /**
     * MapView must receive the activity's lifecycle calls; this override and those for onPause and
     * onSaveInstanceState forward their events.
     */
    @Override
    protected void onResume() {
        super.onResume();
        viewMap.onResume();
    }

    @Override
    public void finish() {
        // Cancelling here stops polling as soon as status 4, 5 or 6 closes the screen, before
        // onDestroy runs.
        super.finish();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewMap.onSaveInstanceState(outState);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Every marker gets the one shared view; its content is whatever showInfoWindow last
        // wrote.
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return infoWindow;
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        // Failure, no result or no paths returns early, leaving the previous overlay and
        // info-window text in place.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || driveRouteResult == null
                || driveRouteResult.getPaths() == null || driveRouteResult.getPaths().isEmpty()) {
            return;
        }
        // Only the first suggested path is drawn and measured.
        DrivePath drivePath = driveRouteResult.getPaths().get(0);

        // The old overlay is removed first so the five-second redraws don't stack routes.
        if (drivingRouteOverlay != null)
            drivingRouteOverlay.removeFromMap();

        drivingRouteOverlay = new EletaxiDrivingRouteOverlay(this, aMap, drivePath, startPoint, endPoint, null);
        drivingRouteOverlay.setStartResource(R.drawable.icon);
        drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
        drivingRouteOverlay.addToMap();
        if (isFirstRoute) {
            drivingRouteOverlay.zoomToSpan();
            isFirstRoute = false;
        }

        showInfoWindow(drivePath);
    }

    private void showInfoWindow(DrivePath drivePath) {
        // Distance is treated as metres and duration as seconds by the branches below.
        float distance = drivePath.getDistance();
        long duration = drivePath.getDuration();
        DecimalFormat df = new DecimalFormat(".00");
        // Status 1 labels the figures as distance from you ("距您"); any other status labels them
        // for the destination ("终点").
        if (mOrderStatus == 1) {
            txtInfoHint.setText("距您");
        } else {
            txtInfoHint.setText("终点");
        }

        // 距离
        if (distance >= 1000) {
            // Example: 1500 m gives "1.50" 公里; the .00 pattern prints no leading zero, but
            // distance is at least 1000 here so the integer part is never empty.
            txtInfoDistance.setText(df.format(distance / 1000f));
            txtInfoDistanceUnit.setText("公里");
        } else {
            // Below 1000 the float is concatenated as is, so 850 m prints "850.0" 米.
            txtInfoDistance.setText(distance + "");
            txtInfoDistanceUnit.setText("米");
        }

        // 时间
        if (duration >= 3600) {
            viewTimeLay1.setVisibility(View.VISIBLE);
            viewTimeLay2.setVisibility(View.GONE);

            // Minutes are rounded up first, then split: 3725 s gives ceil(62.08) = 63 minutes,
            // shown as "1.0" and "3.0" because the doubles print with a decimal.
            double minutes = Math.ceil(duration / 60.0);
            double time1 = Math.floor(minutes / 60);
            double time2 = minutes % 60;

            txtInfoTimeLay1Time1.setText(time1 + "");
            txtInfoTimeLay1Time2.setText(time2 + "");
        } else if (duration >= 60) {
            viewTimeLay1.setVisibility(View.GONE);
            viewTimeLay2.setVisibility(View.VISIBLE);

            // Example: 150 s becomes ceil(2.5) = 3 分钟.
            int dur = (int) Math.ceil((duration / 60.0));

            txtInfoTimeLay2Time.setText(dur + "");
            txtInfoTimeLay2TimeUnit.setText("分钟");
        } else {
            viewTimeLay1.setVisibility(View.GONE);
            viewTimeLay2.setVisibility(View.VISIBLE);

            // Under a minute shows raw seconds, for example 45 秒.
            txtInfoTimeLay2Time.setText(duration + "");
            txtInfoTimeLay2TimeUnit.setText("秒");
        }
    }

    /**
     * Only drive queries are issued, so the bus, ride and walk callbacks have nothing to do.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }
}
