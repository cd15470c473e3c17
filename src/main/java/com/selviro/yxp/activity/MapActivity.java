/*
 * Lets a passenger choose a trip start and destination on an AMap map, get a price quote and place
 * a ride request. The start follows the map center: a location fix or a camera move sets
 * startPosition, a reverse geocode fills the start field, and nearby drivers are fetched. A place
 * picker can set either end instead. Once both ends exist, calPrice geocodes both points and plans
 * a driving route off the main thread, then asks the server for a price; callCar later reuses that
 * route and those addresses to request the ride. isCaled and isSelectStart decide whether camera
 * moves may replace the start, and a three-level picker sets startTime for a booked ride.
 */
package com.selviro.yxp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.road.Crossroad;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.AddressModel;
import com.selviro.yxp.bean.CountPriceModel;
import com.selviro.yxp.bean.NeerbyModel;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.SpUtil;
import com.selviro.yxp.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity implements AMapLocationListener,AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, AMap.InfoWindowAdapter {
    /**
     * Created on the first startLocation call and reused by later calls; onDestroy releases it.
     */
    private AMapLocationClient mapLocationClient = null;

    private AMapLocationClientOption mapLocationClientOption = null;
    @ViewInject(R.id.activity_map_price)
    TextView txtPrice;
    @ViewInject(R.id.activity_map_coupon)
    TextView txtCoupon;
    @ViewInject(R.id.activity_map_lay_price)
    View viewPrice;
    @ViewInject(R.id.activity_map_lay_coupon)
    View viewCoupon;
    @ViewInject(R.id.activity_map_dest)
    EditText txtDest;
    @ViewInject(R.id.activity_map_start)
    EditText txtStart;
    @ViewInject(R.id.map)
    MapView viewMap;
    @ViewInject(R.id.activity_map_time)
    TextView txtTime;
    @ViewInject(R.id.activity_map_radio)
    RadioGroup radioGroup;

    /**
     * Used only from calPrice's background task, where calculateDriveRoute blocks until the route
     * comes back.
     */
    private RouteSearch routeSearch;

    /**
     * Both coordinates must be set before calPrice, zoomToSpan or callCar do anything. doBack
     * nulls them to reset the screen.
     */
    private LatLng startPosition;
    private LatLng destPosition;
    private Pos startPos, destPos;

    /**
     * Format of every startTime sent to the server, for example "2024-05-01 14:35:00" for a picked
     * time of 14:35.
     */
    private SimpleDateFormat apiDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Marker startMarker,destMarker,destTextMarker,startTextMarker;
    /**
     * Screen pixel used as the map center, set by getAndroiodScreenProperty to half the width and
     * a third of the height. The start marker is pinned here, and zoomToSpan uses the Y value as
     * bottom padding.
     */
    private int mapCenterX, mapCenterY;
    /**
     * Set by calPrice's background task and nulled at the start of each new quote. callCar refuses
     * to run while it is null.
     */
    private DrivePath drivePath;
    private AMap aMap;
    /**
     * One shared view that getInfoWindow and getInfoContents hand out for every marker;
     * txtVehicles inside it shows the nearby car count.
     */
    private View infoWindow = null;
    private TextView txtVehicles;
    private GeocodeSearch geocoderSearch;
    /**
     * True after the price API succeeds. While true, camera moves no longer replace the start, the
     * locate button refits both points instead of relocating, and back resets the screen instead
     * of closing it.
     */
    private boolean isCaled = false;
    /**
     * Set when the start comes from the place picker, and when zoomToSpan refits the camera. The
     * camera animation that follows fires one onCameraChangeFinish, which clears this flag instead
     * of replacing the chosen start with the camera target.
     */
    private boolean isSelectStart = false;
    /**
     * Results of calPrice's synchronous reverse geocodes. callCar reads their area codes later.
     */
    RegeocodeAddress startAddress,destAddress;
    private SimpleDateFormat format;
    /**
     * Defaults to the current time. It changes only when "now" is checked, a time is picked, or
     * doBack resets it.
     */
    private String startTime;
    private MyLocationStyle myLocationStyle;
    /**
     * Nearby vehicle markers from the last driver fetch. addVehicles destroys and replaces them as
     * a whole.
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Parallel picker data indexed by day: options2Items.get(d) holds the hour labels of day d,
     * and options3Items.get(d).get(h) holds the minute labels of hour h on that day.
     */
    private ArrayList<TimeBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<IPickerViewData>>> options3Items = new ArrayList<>();
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the MapView calls below, because viewMap and the other view
        // fields are filled in here.
        x.view().inject(this);
        // MapView needs onCreate before getMap returns a usable map; the lifecycle overrides below
        // forward the matching calls.
        viewMap.onCreate(savedInstanceState);
        aMap = viewMap.getMap();
        format=new SimpleDateFormat("MM月dd日");
        startTime = apiDateformat.format(Calendar.getInstance().getTime());
        initMap();
        infoWindow = LayoutInflater.from(this).inflate(
                R.layout.view_infowindow, null);
        txtVehicles = infoWindow.findViewById(R.id.info_vehicles);
        // "Now" resets startTime to the current moment and hides the time field. "Appointment"
        // only shows the field; startTime stays unchanged until selectTime's picker returns a
        // choice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.activity_map_time_now:
                        startTime = apiDateformat.format(Calendar.getInstance().getTime());
                        txtTime.setVisibility(View.GONE);
                        break;
                    case R.id.activity_map_time_appointment:
                        txtTime.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        routeSearch=new RouteSearch(this);

        // Runs after initMap, so the center set there still uses the zero defaults.
        // onLocationChanged applies the measured center again before it pins the marker.
        getAndroiodScreenProperty();

        // The first location request is posted to run 500 ms later on the main looper, not
        // directly inside onCreate.
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLocation();
                }
            },500);

    }

    /**
     * Configures map controls and the my-location layer, registers this activity for camera
     * changes and info windows, and creates the geocoder whose async results come back in
     * onRegeocodeSearched.
     */
    private void initMap() {
        aMap = viewMap.getMap();
        //设置不显示缩放控件
        final UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        myLocationStyle = new MyLocationStyle();

//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.interval(15000);

        myLocationStyle.myLocationType(1);
//设置定位蓝点的Style
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(0x00FF00FF);
        myLocationStyle.strokeWidth(1.0f);
        myLocationStyle.showMyLocation(true);

//设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true);


        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);

        // Zooms in six levels from the default camera before any fix arrives.
        aMap.moveCamera(CameraUpdateFactory.zoomBy(6));
        aMap.setOnCameraChangeListener(this);
        aMap.setInfoWindowAdapter(this);

        aMap.setPointToCenter(mapCenterX, mapCenterY);

        // The same GeocodeSearch serves async lookups from onCameraChangeFinish and blocking
        // getFromLocation calls from calPrice's background task.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    /**
     * One-shot, high-accuracy fix with address; the result arrives in onLocationChanged. The first
     * call creates the client, later calls reuse it; onDestroy destroys it.
     */
    private void startLocation() {
        if (mapLocationClient == null) {
            mapLocationClient = new AMapLocationClient(this);
        }
        //初始化定位参数
        mapLocationClientOption = new AMapLocationClientOption();
        //设置是否返回地址信息
        mapLocationClientOption.setNeedAddress(true);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。

        mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次
        mapLocationClientOption.setOnceLocation(true);
        mapLocationClient.setLocationListener(this);
        mapLocationClient.setLocationOption(mapLocationClientOption);
        mapLocationClient.startLocation();
    }

    @Event(R.id.activity_map_zoom_in)
    private void zoomIn(View view){
        aMap.moveCamera(CameraUpdateFactory.zoomIn());

    }
    @Event(R.id.activity_map_zoom_out)
    private void zoomOut(View view){
        aMap.moveCamera(CameraUpdateFactory.zoomOut());

    }

    /**
     * Before a quote this asks for a fresh location fix. After a quote it only refits the camera
     * around both endpoints.
     */
    @Event(R.id.activity_map_locate)
    private void locate(View view){
        if (isCaled){
            zoomToSpan();
        }else{
            startLocation();
        }
    }

    /**
     * Request code 999 and type "1" mark a start choice, which onActivityResult reads back;
     * selectDest uses 998 and "2" for the destination.
     */
    @Event(R.id.activity_map_start)
    private void selectStart(View view){
        Intent intent = new Intent(getApplicationContext(),PoiActivity.class);
        intent.putExtra("type","1");
        startActivityForResult(intent,999);
    }

    @Event(R.id.activity_map_dest)
    private void selectDest(View view){
        Intent intent = new Intent(getApplicationContext(),PoiActivity.class);
        intent.putExtra("type","2");
        startActivityForResult(intent,998);
    }

    /**
     * The location client exists only if startLocation ran, hence the null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapLocationClient != null) {
            mapLocationClient.onDestroy();
        }
        viewMap.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewMap.onResume();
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

    /**
     * Ignores failed fixes, where the error code is non-zero. On success the start marker is
     * created once and pinned to the center pixel rather than to a coordinate, so it stays at
     * screen center while the camera animates to the fix. That animation then ends in
     * onCameraChangeFinish, which reverse-geocodes the spot.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation!=null){
            if (aMapLocation.getErrorCode() == 0) {

                startPosition = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                if (startMarker == null){
                    MarkerOptions options = new MarkerOptions();
                    options.draggable(false);

                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.car_up)));
                    options.setFlat(true);
                    startMarker = aMap.addMarker(options);
                }
                aMap.setPointToCenter(mapCenterX, mapCenterY);
                startMarker.setPositionByPixels(mapCenterX, mapCenterY);
                aMap.animateCamera(CameraUpdateFactory.newLatLng(startPosition));
                // Drivers are fetched at once for the raw fix; onCameraChangeFinish fetches again
                // for the camera target.
                getNeerByDrivers(startPosition);

            }
        }
    }

    /**
     * 使用DisplayMetrics获取设备信息：
     */
    public void getAndroiodScreenProperty() {
        // Reads the default display's full pixel size. For example, 1080×1920 gives a map center
        // of (540, 640).
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        Display display = wm.getDefaultDisplay();// 默认显示设备

        display.getMetrics(dm);

        int width = dm.widthPixels; // 屏幕宽度（像素）

        int height = dm.heightPixels; // 屏幕高度（像素）

        float density = dm.density; // 屏幕密度

        int densityDpi = dm.densityDpi; // 屏幕密度dpi

        mapCenterX = width / 2;
        mapCenterY = height / 3;

    }

    /**
     * Hides the vehicle-count bubble while the map moves; addVehicles shows it again after the
     * next driver fetch.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (startMarker != null) {
            startMarker.hideInfoWindow();
        }

    }

    /**
     * In free mode, with no quote and no pending picker choice, the new camera target becomes the
     * start: the address is looked up asynchronously within 100 m and nearby drivers are
     * refreshed. Any other case only clears isSelectStart, so a picked or refitted start survives
     * the one camera change it causes.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!isCaled && !isSelectStart){
            startPosition = cameraPosition.target;
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(startPosition.latitude, startPosition.longitude), 100,
                    GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
            getNeerByDrivers(startPosition);
        }else{
            isSelectStart = false;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Fills the start field with the best label found: a crossroad closer than 10 if the first one
     * is, otherwise the nearest POI, then the first business area, then the formatted address.
     * Failed lookups leave the field as it was.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        if (i == AMapException.CODE_AMAP_SUCCESS){
            if (regeocodeResult!=null){

                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                // Only the first crossroad is checked. The text joins city, both road names and
                // the direction.
                if (regeocodeAddress.getCrossroads().size()>0 && regeocodeAddress.getCrossroads().get(0).getDistance() < 10){
                    Crossroad crossroad = regeocodeAddress.getCrossroads().get(0);
                    txtStart.setText(regeocodeAddress.getCity() + " " + crossroad.getFirstRoadName() + crossroad.getSecondRoadName() + "交叉口" +crossroad.getDirection()+"角");
                }else{
                    if (regeocodeAddress.getPois().size() >0){
                        PoiItem poiItem = getMinPoi(regeocodeAddress.getPois());
                        txtStart.setText(regeocodeAddress.getCity() + " " + poiItem.getTitle());
                    }else if (regeocodeAddress.getBusinessAreas().size() > 0){
                        txtStart.setText(regeocodeAddress.getCity() + " " + regeocodeAddress.getBusinessAreas().get(0).getName());
                    }else{
                        txtStart.setText(regeocodeAddress.getFormatAddress());
                    }
                }
            }
        }
    }

    /**
     * Linear scan that keeps the first item holding the smallest distance. For distances [30, 12,
     * 12] it returns index 1. The caller checks that the list is not empty.
     */
    private PoiItem getMinPoi(List<PoiItem> poiItems) {
        int temp = 0;
        for (int i = 0; i < poiItems.size();i++){
            if (poiItems.get(i).getDistance() < poiItems.get(temp).getDistance()){
                temp = i;
            }
        }
        return poiItems.get(temp);
    }



    /**
     * Every marker that shows an info window gets the same inflated view, so its text is always
     * the vehicle count.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return infoWindow;
    }

    class Pos{
        String detail;
        String city;
        LatLng latLng;
    }

    /**
     * Handles both picker results: 998 sets the destination, 999 sets the start. The "address"
     * extra is Gson JSON for AddressModel. calPrice is tried after every result, even a cancelled
     * one, and returns at once unless both ends are known.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode ==998){
                AddressModel model = new Gson().fromJson(data.getStringExtra("address"),AddressModel.class);
                destPosition = StringUtil.parseToPosition(model.getPosition());
                txtDest.setText(model.getCityName() + " " + model.getAddr());
                // The destination marker is created once and then moved, so repeated picks never
                // stack markers.
                if (destMarker == null){
                    MarkerOptions options = new MarkerOptions();
                    options.position(destPosition);
                    options.draggable(false);
                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.car_down)));
                    options.setFlat(true);
                    destMarker = aMap.addMarker(options);
                }else{
                    destMarker.setPosition(destPosition);

                }

            }else if (requestCode == 999){

                AddressModel model = new Gson().fromJson(data.getStringExtra("address"),AddressModel.class);
                startPosition = StringUtil.parseToPosition(model.getPosition());
                txtStart.setText(model.getCityName() + " " + model.getAddr());
                // Must be set before the camera moves below, so that the camera-finish callback
                // keeps the picked start instead of replacing it with the camera target.
                isSelectStart = true;
                if (startMarker == null){
                    MarkerOptions options = new MarkerOptions();
                    options.position(startPosition);
                    options.draggable(false);

                    options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.car_up)));
                    options.setFlat(true);
                    startMarker = aMap.addMarker(options);
                }
                // With no destination yet, the start stays pinned to the center pixel and the
                // camera pans to it. With a destination, the marker is tied to the coordinate and
                // the view fits both points.
                if (destPosition == null){
                    startMarker.setPositionByPixels(mapCenterX, mapCenterY);
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(startPosition));
                }else{
                    startMarker.setPosition(startPosition);
                    zoomToSpan();
                }
            }
        }
        // Exceptions from calPrice, including any from the guarded start before the task runs, are
        // swallowed so a failed quote never ends the activity.
        try {
            calPrice();
        } catch (Exception e) {

        }
    }

    /**
     * Fits both endpoints on screen and places a 500×50 text label over each one. It does nothing
     * unless both positions are set, and any Throwable is printed instead of thrown.
     */
    private void zoomToSpan() {

        try {
            if (startPosition != null && destPosition != null) {
                // Ties the start marker back to its coordinate, ending the center-pixel pinning,
                // so it stays on the start while the camera frames both points.
                startMarker.setPosition(startPosition);
                LatLngBounds bounds = getLatLngBounds();
                // The refit below causes one camera-change finish; this flag makes
                // onCameraChangeFinish skip replacing the start for it.
                isSelectStart = true;
                // Padding is 50 px on the left, right and top, and mapCenterY at the bottom. On a
                // 1920 px tall screen that leaves 640 px below the route, keeping it in the upper
                // part of the screen.
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,50,50,50, mapCenterY));
                // The label bitmaps are rebuilt on each call, so edited field text appears on the
                // next refit. Each label marker is added once and then updated.
                BitmapDescriptor textMaker = BitmapDescriptorFactory.fromBitmap(getNewBitMap(txtStart.getText().toString(),50,500));
                if (startTextMarker == null){
                    startTextMarker = aMap.addMarker(new MarkerOptions().position(startPosition).icon(textMaker));
                }else{
                    startTextMarker.setIcon(textMaker);
                    startTextMarker.setPosition(startPosition);
                }

                textMaker = BitmapDescriptorFactory.fromBitmap(getNewBitMap(txtDest.getText().toString(),50,500));
                if (destTextMarker == null){
                    destTextMarker =aMap.addMarker(new MarkerOptions().position(destPosition).icon(textMaker));
                }else{
                    destTextMarker.setIcon(textMaker);
                    destTextMarker.setPosition(destPosition);
                }
            }
        }catch (Throwable ee){
            ee.printStackTrace();
        }
    }
    /**
     * Smallest box containing both endpoints; the caller has already checked that both are set.
     */
    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(startPosition.latitude, startPosition.longitude));
        b.include(new LatLng(destPosition.latitude,destPosition.longitude));
        return b.build();
    }

    /**
     * The system back key and the on-screen return button share one path.
     */
    @Override
    public void onBackPressed() {
        doBack();
    }

    @Event(R.id.activity_map_return)
    private void back(View view){
        doBack();

    }
    /**
     * In quote mode this returns to the initial state: the route ends and the time are reset, the
     * price panel is hidden, and a new fix is requested. Outside quote mode it closes the
     * activity.
     */
    private void doBack(){
        if (isCaled){
            isCaled  = false;
            startPosition = null;
            destPosition = null;
            startTime = apiDateformat.format(Calendar.getInstance().getTime());
            viewPrice.setVisibility(View.GONE);
            // The map's clear call below removes these markers, so the references are dropped too;
            // the next fix and the next picks create fresh ones.
            startMarker = null;
            destMarker = null;
            startTextMarker = null;
            destTextMarker = null;
            // True keeps the map's own location layer while every added marker is removed.
            aMap.clear(true);
            txtDest.setText("");
            startLocation();
        }else{
            finish();
        }
    }

    /**
     * Needs both endpoints and returns quietly otherwise. It clears the previous route and
     * addresses so callCar cannot use stale data, then does the lookups off the main thread and
     * calls the price API from onPostExecute on the main thread.
     */
    private void calPrice() throws Exception {
        if (startPosition == null)
            return;
        if (destPosition == null)
            return;

        drivePath = null;
        startAddress = null;
        destAddress = null;
        showPgDialog();
        // Any exception in the background step ends filling at that point, so a partly filled map
        // is still sent to the price API, and a quote that fails still reaches onFailure, which
        // dismisses the progress dialog.
        new AsyncTask<Void, Void, Map<String, String>>(){
            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                Map<String, String> params = new HashMap<>();
                try{
                    // These blocking lookups use a 200 radius, wider than the 100 used by the
                    // interactive start lookup.
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(startPosition.latitude,startPosition.longitude),200,GeocodeSearch.AMAP);
                    startAddress = geocoderSearch.getFromLocation(query);
                    query = new RegeocodeQuery(new LatLonPoint(destPosition.latitude, destPosition.longitude), 200,
                            GeocodeSearch.AMAP);
                    destAddress = geocoderSearch.getFromLocation(query);

                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                            new LatLonPoint(startPosition.latitude, startPosition.longitude),
                            new LatLonPoint(destPosition.latitude,destPosition.longitude));
                    RouteSearch.DriveRouteQuery driveQuery = new RouteSearch.DriveRouteQuery(fromAndTo,19,null,null,"");
                    DriveRouteResult result = routeSearch.calculateDriveRoute(driveQuery);

                    // Only the first route is used. Its distance and duration feed both this quote
                    // and the later callCar request.
                    drivePath = result.getPaths().get(0);
                    params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
                    params.put("personNum",encry("1"));
                    params.put("distance",encry("" + drivePath.getDistance()));
                    params.put("startAdcode", encry(startAddress.getAdCode()));
                    params.put("endAdcode",encry(destAddress.getAdCode()));
                    // Coordinates are sent longitude first, for example "116.40,39.90". Every
                    // value goes through encry before it is sent.
                    params.put("startPosition",encry(startPosition.longitude + "," + startPosition.latitude));
                    params.put("endPosition",encry( destPosition.longitude +","+ destPosition.latitude));
                    params.put("startDetail",encry(txtStart.getText().toString()));
                    params.put("endDetail", encry(txtDest.getText().toString()));
                    params.put("estimatedTime",encry("" + drivePath.getDuration()));
                    params.put("preStartTime", encry(startTime));
                }catch (Exception e){

                }
                return params;
            }

            @Override
            protected void onPostExecute(Map<String, String> params) {
                super.onPostExecute(params);

                new ApiCaller().call("taxihailing.countPrice", params, new TypeToken<CountPriceModel>(){
                }.getType(), new ApiCallback<CountPriceModel>() {
                    @Override
                    protected void onSuccess(CountPriceModel obj) {
                        dismissPgDialog();
                        // Turns on quote mode; from now on camera moves keep the start and back
                        // resets instead of closing.
                        isCaled = true;
                        viewPrice.setVisibility(View.VISIBLE);
                        txtPrice.setText(obj.getShowPrice());
                        // The coupon row appears only for a non-empty sale other than "0". A sale
                        // of "5" shows as "5元".
                        if (!TextUtils.isEmpty(obj.getSale()) && !TextUtils.equals(obj.getSale(),"0")){
                            viewCoupon.setVisibility(View.VISIBLE);
                            txtCoupon.setText(obj.getSale() +"元");
                        }else{
                            viewCoupon.setVisibility(View.GONE);
                        }
                        Log.v("","");
                        // Both success and failure refit the camera, so the route ends and their
                        // labels are shown either way.
                        zoomToSpan();

                    }

                    @Override
                    protected void onFailure(Throwable err, String errStr) {
                        super.onFailure(err, errStr);
                        dismissPgDialog();
                      zoomToSpan();
                    }
                });
            }
        }.execute();

    }
    /**
     * Asks the server for drivers near a point given as "lng,lat", with the passenger id from
     * SpUtil. Results replace the vehicle markers; failures are passed to the base callback and
     * change nothing here.
     */
    private void getNeerByDrivers(LatLng latLng){
        Map<String, String> params = new HashMap<>();
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("lnglat",encry(latLng.longitude+","+latLng.latitude));

        new ApiCaller().call("taxihailing.neerByDriver", params, new TypeToken<List<NeerbyModel>>(){}.getType(), new
                ApiCallback<List<NeerbyModel>>() {
                    @Override
                    protected void onSuccess(List<NeerbyModel> obj) {
                        addVehicles(obj);
                    }

                    @Override
                    protected void onFailure(Throwable err, String errStr) {
                        super.onFailure(err, errStr);
                    }
                });
    }

    /**
     * Replaces all vehicle markers with the new list and updates the count bubble. An empty list
     * clears the map of vehicles and shows a count of zero.
     */
    private void addVehicles(List<NeerbyModel> vehicles){
        for (Marker marker:markers){
            marker.destroy();
        }
        markers.clear();
        for (NeerbyModel vehicle:vehicles) {
            MarkerOptions options = new MarkerOptions();
            // loc is "lng,lat": index 0 is longitude and index 1 is latitude. "116.40,39.90"
            // becomes LatLng(39.90, 116.40).
            double lat = Double.parseDouble(vehicle.getLoc().split(",")[1]);
            double lng = Double.parseDouble(vehicle.getLoc().split(",")[0]);
            options.position(new LatLng(lat,lng));
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.newban)));
            options.setFlat(true);
            Marker newMarker = aMap.addMarker(options);
            newMarker.setClickable(false);
            markers.add(newMarker);

        }
        // Writes into the shared info-window view, then shows it on the start marker so the new
        // count is visible.
        txtVehicles.setText("附近 "+Integer.toString(vehicles.size())+" 辆车");
        if (startMarker != null) {
            startMarker.showInfoWindow();
        }
    }

    /**
     * Drops the marker from 50 px above its spot and bounces it into place over 1000 ms. The run
     * is re-posted every 16 ms, about 60 frames a second, while t is below 1.
     */
    public void jumpPoint(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Projection proj = aMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(markerLatlng);
        // Screen Y grows downward, so an offset of -50 makes a start point 50 px higher, converted
        // back to map coordinates.
        startPoint.offset(0, -50);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Elapsed time is scaled to the 0–1 range of a one-second animation. At 500 ms the
                // bounce curve gets 0.5.
                float t = interpolator.getInterpolation((float) elapsed / 1000);
                // Linear blend between the raised start (t = 0) and the real position (t = 1),
                // computed separately for each coordinate.
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                Point targetPoint = proj.toScreenLocation(new LatLng(lat,lng));
                marker.setPositionByPixels(targetPoint.x, targetPoint.y);
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });

    }

    /**
     * Day entry of the picker. It shows its fixed label when one is given, otherwise the date in
     * the activity's month-day format, and keeps the calendar day used when building startTime.
     */
    class TimeBean implements IPickerViewData{
        private String time;
        private Calendar calendar;
        TimeBean(Calendar calendar){
            this.calendar = calendar;
        }
        TimeBean(String time, Calendar calendar){
            this.time = time;
            this.calendar = calendar;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String getPickerViewText() {
            if (TextUtils.isEmpty(time)){
                return format.format(calendar.getTime());
            }else{
                return time;
            }
        }
    }
    /**
     * Plain text entry for the minute column.
     */
    class PickerViewData implements IPickerViewData{
        private String content;

        public PickerViewData(String content) {
            this.content = content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String getPickerViewText() {
            return content;
        }
    }

    /**
     * Three linked levels: 30 days from today (today left out after 23:55), hours, then minutes in
     * 5-minute steps. The lists are rebuilt on every opening so that today's choices follow the
     * current time. For day d, options2Items.get(d) and options3Items.get(d) must have the same
     * number of hours.
     */
    @Event(R.id.activity_map_time)
    private void selectTime(View view){
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();

        for (int i = 0; i<30;i++){
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i);
            if (i == 0){
                ArrayList<ArrayList<IPickerViewData>> todayMins = getTodayMinDataPerHour();
                if (todayMins.isEmpty()){
                    // After 23:55 no time is left today, so the days start with tomorrow.
                    continue;
                }
                options1Items.add(new TimeBean("今天", calendar));
                options2Items.add(getTodayHourData());
                options3Items.add(todayMins);
            }else if (i==1){
                options1Items.add(new TimeBean("明天", calendar));
                options2Items.add(getHourData());
                options3Items.add(getMinDataPerHour());
            }else if (i==2){
                options1Items.add(new TimeBean("后天", calendar));
                options2Items.add(getHourData());
                options3Items.add(getMinDataPerHour());
            }else{
                options1Items.add(new TimeBean(calendar));
                options2Items.add(getHourData());
                options3Items.add(getMinDataPerHour());
            }
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this,new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                // Starts from the chosen day's calendar and overwrites its hour and minute, parsed
                // from the labels after removing their "点" and "分" suffixes. For example, tomorrow
                // with "14点" and "35分" gives 14:35 that day; the seconds stay as they were when
                // the list was built.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(options1Items.get(options1).calendar.getTime());

                calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(options2Items.get(options1).get(options2).replace("点","")));
                calendar.set(Calendar.MINUTE, Integer.parseInt(options3Items.get(options1).get(options2).get(options3).getPickerViewText().replace("分","")));
                // Only startTime changes here; the new time is sent with the next price or
                // call-car request.
                startTime = apiDateformat.format(calendar.getTime());
                Toast.makeText(getApplicationContext(),startTime,Toast.LENGTH_SHORT).show();
            }
        }).build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Today's hours start at the current hour, or the next one after :55 unless it is already hour
     * 23. At 14:57 that gives 15点 to 23点, nine entries, matching the nine minute lists from
     * getTodayMinDataPerHour.
     */
    private ArrayList<String> getTodayHourData() {
        int currentHour = currentHour();
        if (currentHour < 23 && currentMin() > 55){
            currentHour = currentHour + 1;
        }
        ArrayList<String> hours = new ArrayList<>();
        for (int i = currentHour ; i<24;i++){
            hours.add(i+"点");
        }
        return hours;
    }

    /**
     * Full day: 24 labels from 0点 to 23点, in the same order as getMinDataPerHour's lists.
     */
    private ArrayList<String> getHourData(){
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0 ; i<24;i++){
            hours.add(i+"点");
        }
        return hours;
    }

    /**
     * Twelve labels in 5-minute steps, from 0分 to 55分. Each call builds a new list.
     */
    private ArrayList<IPickerViewData> getMinData(){
        ArrayList<IPickerViewData> Mins = new ArrayList<>();
        for (int i = 0 ; i<12;i++){
            Mins.add(new PickerViewData(i*5+"分"));
        }
        return Mins;
    }

    /**
     * One separate minute list for each of the 24 hours, so index h lines up with hour h of
     * getHourData.
     */
    private  ArrayList<ArrayList<IPickerViewData>> getMinDataPerHour() {
        ArrayList<ArrayList<IPickerViewData>> minData = new ArrayList<>();

        for (int i = 0 ; i<24;i++){
            minData.add(getMinData());
        }
        return minData;
    }

    /**
     * Builds one minute list for each remaining hour today, and only the first hour is trimmed.
     * After :55 the count starts at the next hour, so at 23:56 it is 24 − 24 = 0 and selectTime
     * leaves today out.
     */
    private  ArrayList<ArrayList<IPickerViewData>> getTodayMinDataPerHour() {
        int currentHour = currentHour();
        if (currentMin() > 55){
            currentHour++;
        }

        // The number of lists here must equal getTodayHourData's hour count for the same moment;
        // the two use the same rollover rule before hour 23.
        int hours =24 - currentHour;
        ArrayList<ArrayList<IPickerViewData>> minData = new ArrayList<>();
        for (int i = 0 ; i < hours;i++){
            if (i==0){
                minData.add(getTodyMinData());
            }else{
                minData.add(getMinData());
            }
        }
        return minData;
    }

    /**
     * Picks the first minute slot for today's first hour, at least five minutes after the current
     * minute. firstMin is an index into 5-minute steps, so minute 20 gives index 5, a first choice
     * of 25分, and minute 58 or 3 gives index 2, a first choice of 10分.
     */
    private ArrayList<IPickerViewData> getTodyMinData() {
        ArrayList<IPickerViewData> Mins = new ArrayList<>();
        int currentMin = currentMin();
        int firstMin = 0;
        // The ranges split the hour into 10-minute windows: 36–45 gives 45分, 46–55 gives 55分, 6–15
        // gives 15分, 16–25 gives 25分 and 26–35 gives 35分.
        if (currentMin > 35 && currentMin <= 45){
            firstMin = 9;
        }else if (currentMin > 45 && currentMin <= 55){
            firstMin = 11;
        }else if (currentMin > 55 || currentMin <= 5){
            firstMin = 2;
        }else if (currentMin > 5 && currentMin <=15){
            firstMin = 3;
        }else if (currentMin > 15 && currentMin <= 25){
            firstMin = 5;
        }else if (currentMin > 25 && currentMin <=35){
            firstMin = 7;
        }

        if (currentHour()>23 && currentMin > 35){
            firstMin = 5;
        }

        // Lists the slots from firstMin up to 55分; index 11 yields just one label.
        for (int i = firstMin ; i<12;i++){
            Mins.add(new PickerViewData(i*5+"分"));
        }
        return Mins;
    }

    private int currentMin() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MINUTE);
    }

    private int currentHour(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    // 文字覆盖到bitmap上面的方法
    public Bitmap getNewBitMap(String text,int height, int width) {
        // Draws the text centered in black on a new width×height bitmap. For the 500×50 labels,
        // the text size is 50*2/3 = 33 px in integer math.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(bitmap, 0, 0, null);

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(height*2/3);
        paint.setColor(Color.rgb(0, 0, 0));


        // StaticLayout wraps the text to the bitmap width; lines that fall below the bitmap's
        // height are cut off.
        StaticLayout layout = new StaticLayout(text, paint, bitmap.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // Moves the text down height/10, which is 5 px for a 50 px label, before drawing.
        canvas.translate(0, height/10);
        layout.draw(canvas);

        return bitmap;
    }

    /**
     * Places the order with the route and addresses from the last calPrice run. It does nothing
     * until a quote has filled all five values.
     */
    @Event(R.id.activity_map_call_car)
    private void callCar(View view){
        if (drivePath == null)
            return;
        if (startPosition == null)
            return;
        if (destPosition == null)
            return;
        if (startAddress == null)
            return;
        if (destAddress == null)
            return;

        showPgDialog();
        Map<String, String> params = new HashMap<>();
        // Sends the same data as the price request under different keys: area codes, "lng,lat"
        // coordinates, field texts, route distance and duration, startTime and one passenger.
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("distance",encry( drivePath.getDistance() + ""));
        params.put("address", encry(startAddress.getAdCode()));
        params.put("destAddress", encry(destAddress.getAdCode()));
        params.put("depCoordinate",encry( startPosition.longitude +","+ startPosition.latitude));
        params.put("destCoordinate", encry(destPosition.longitude+","+destPosition.latitude));
        params.put("departure", encry(txtStart.getText().toString()));
        params.put("destination", encry(txtDest.getText().toString()));
        params.put("estimatedTime", encry(""+drivePath.getDuration()));
        params.put("preStartTime", encry(startTime));
        params.put("personNum", encry("1"));

        // On success the order id and route figures go to SelectDriverActivity; on failure the
        // server's error text is shown in a toast. Both dismiss the progress dialog.
        new ApiCaller().call("taxihailing.callCar", params, new TypeToken<CountPriceModel>(){}.getType(), new
                ApiCallback<CountPriceModel>() {
                    @Override
                    protected void onSuccess(CountPriceModel obj) {
                        dismissPgDialog();
                        Intent intent = new Intent(getApplicationContext(), SelectDriverActivity.class);
                        intent.putExtra("orderId", obj.getOrderId());
                        intent.putExtra("distance", drivePath.getDistance()+"");
                        intent.putExtra("estimatedTime", drivePath.getDuration()+"");
                        startActivity(intent);

                    }

                    @Override
                    protected void onFailure(Throwable err, String errStr) {
                        super.onFailure(err, errStr);
                        dismissPgDialog();
                        Toast.makeText(getApplicationContext(), errStr, Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
