/*
 * Sends a help request tied to an order and then opens the phone dialer. onCreate reads the order
 * id and vehicle text from the launching intent, shows the vehicle text, and starts one AMap
 * location fix. The fix writes its address into the location field. The send handler reads that
 * field as the address, so a press before the fix arrives sends whatever the field already held.
 * The location client is destroyed in onDestroy.
 */
package com.selviro.yxp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 跟单司机的报警
 */
@ContentView(R.layout.act_alarm)
public class AlarmActivity extends BaseActivity
        implements AMapLocationListener {
    @ViewInject(R.id.act_alarm_loc)
    TextView txtLoc;
    @ViewInject(R.id.act_alarm_info)
    TextView txtInfo;

    //声明AMapLocationClient类对象
    private AMapLocationClient mapLocationClient = null;
    //声明定位参数
    private AMapLocationClientOption mapLocationClientOption = null;
    //订单id
    private String orderId;
    //车辆信息
    private String vehicleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Both values are null if the launching intent lacks these extras.
        orderId = getIntent().getStringExtra("orderId");
        vehicleInfo = getIntent().getStringExtra("vehicleInfo");
        txtInfo.setText(vehicleInfo);
        startLocation();
    }

    @Event(R.id.act_alarm_ok)
    private void send(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("type", encry("1"));
        // The passenger id comes from SpUtil under the key passenger_id. Like every other value,
        // it goes through encry before sending.
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("driverId", encry(""));
        params.put("addressDetail", encry(txtLoc.getText().toString()));
        params.put("orderId", encry(orderId));
        // The reply only triggers a toast on success. Failure goes to the base callback alone.
        new ApiCaller().call("askhelp.askHelp", params, new TypeToken<String>() {

                }.getType(),
                new ApiCallback() {
                    @Override
                    protected void onSuccess(Object data) {
                        Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onFailure(Throwable ex, String errorMsg) {
                        super.onFailure(ex, errorMsg);
                    }
                });
        // The dialer opens right after the request is handed to ApiCaller, without waiting for its
        // reply, so it opens whatever the request's outcome.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:110"));
        startActivity(intent);
    }

    @Event(R.id.act_alarm_back)
    private void back(View view) {
        finish();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // A fix with a non-zero error code is ignored and the field keeps its earlier text.
            if (aMapLocation.getErrorCode() == 0) {
                txtLoc.setText(aMapLocation.getAddress());
            }
        }
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        //初始化定位
        mapLocationClient = new AMapLocationClient(this);
        //初始化AMapLocationClientOption对象
        mapLocationClientOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        mapLocationClientOption.setNeedAddress(true);
        mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single fix is asked for, so the field is written at most once per startLocation call.
        mapLocationClientOption.setOnceLocation(true);
        mapLocationClientOption.setInterval(2000);
        // The listener is set before the client starts so that the fix reaches onLocationChanged.
        mapLocationClient.setLocationListener(this);
        //给定位客户端对象设置定位参数
        mapLocationClient.setLocationOption(mapLocationClientOption);
        //启动定位
        mapLocationClient.startLocation();
    }


    @Override
    protected void onDestroy() {
        if (mapLocationClient != null) {
            mapLocationClient.onDestroy();
            // Nulled after destroy so the client cannot be destroyed twice.
            mapLocationClient = null;
        }
        super.onDestroy();
    }
}
