/*
 * Lets the passenger pick an address and hands it back to the screen that started this one. On
 * start, address history from the server fills the results list. Typing in the search box or
 * picking a category runs an asynchronous AMap POI search limited to the city shown in txtCity. A
 * searchable city index, with hot cities and a current-city header that a one-shot location fix
 * refreshes, can replace that city. The address list is shared by history, search results and city
 * changes, and tapping a row returns it as JSON with RESULT_OK.
 */
package com.selviro.yxp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selviro.yxp.R;
import com.selviro.yxp.adapter.CityAdapter;
import com.selviro.yxp.adapter.CityEntity;
import com.selviro.yxp.adapter.PoiAdapter;
import com.selviro.yxp.base.BaseActivity;
import com.selviro.yxp.bean.AddressModel;
import com.selviro.yxp.net.ApiCallback;
import com.selviro.yxp.net.ApiCaller;
import com.selviro.yxp.utils.SpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.EntityWrapper;
import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.SimpleHeaderAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements both the POI search listener and the location listener, so search replies and
 * location fixes arrive on this activity itself.
 */
@ContentView(R.layout.activity_poi)
public class PoiActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener,AMapLocationListener{

    @ViewInject(R.id.poi_city)
    TextView txtCity;
    @ViewInject(R.id.poi_search)
    EditText edtSearch;
    @ViewInject(R.id.indexableLayout)
    IndexableLayout indexableLayout;
    @ViewInject(R.id.poi_list)
    RecyclerView list;
    @ViewInject(R.id.poi_radio)
    RadioGroup rgs;
    private PoiAdapter adapter;
    private List<CityEntity> citys;
    private CityAdapter cityAdapter;
    /**
     * Backing list of the results adapter; history, POI results and city-change clearing all
     * change it in place, so the adapter is notified after each change.
     */
    private List<AddressModel> address;
    /**
     * Last accepted location fix; it stays null until onLocationChanged takes one, and
     * iniyGPSCityDatas shows a placeholder while it is null.
     */
    private AMapLocation location;
    /**
     * Current-city header now attached to the city index, kept so it can be removed before a
     * replacement is added.
     */
    private SimpleHeaderAdapter gpsHeaderAdapter;
    /**
     * Intent extra read in initSearchArea; "1" chooses the boarding hint, and the same value is
     * sent with the history request.
     */
    private String type;

    /**
     * Single-entry list behind the current-city header, refilled in place by iniyGPSCityDatas.
     */
    private List<CityEntity> gpsCity;

    //声明AMapLocationClient类对象
    private AMapLocationClient mapLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mapLocationClientOption = null;

    /**
     * The order matters: initPoiListView creates the list that getHis fills, initSearchArea reads
     * type before getHis sends it, and initCityListView creates the header that onLocationChanged
     * later replaces.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initPoiListView();
        initTypeSelection();
        initSearchArea();
        initCityListView();
        startLocation();
        getHis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is created in startLocation during onCreate, so it exists here; destroying it
        // ends the location session.
        mapLocationClient.onDestroy();
    }

    /**
     * 初始化搜索框
     */
    private void initSearchArea(){
        type = getIntent().getStringExtra("type");
        if("1".equals(type)){
            edtSearch.setHint("您从哪儿上车？");
        }else{
            edtSearch.setHint("去哪儿？");
        }
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including clearing the field, starts a new asynchronous
                // search with the full current text; results come back in onPoiSearched.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化类型选择
     */
    private void initTypeSelection(){
        rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button searches a fixed category keyword in the selected city; the
                // search box text is left unchanged.
                switch (checkedId){
                    case R.id.poi_radio_1:
                        search("商场");
                        break;
                    case R.id.poi_radio_2:
                        search("医院");
                        break;
                    case R.id.poi_radio_3:
                        search("汽车站");
                        break;
                    case R.id.poi_radio_4:
                        search("学校");
                        break;
                    case R.id.poi_radio_5:
                        search("酒店");
                        break;
                }
            }
        });
    }

    /**
     * 初始化搜索结果列表
     */
    private void initPoiListView(){
        address = new ArrayList<>();
        adapter = new PoiAdapter(R.layout.item_poi, address);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        //添加分割线到列表
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_divider);
        dividerItemDecoration.setDrawable(drawable);
        list.addItemDecoration(dividerItemDecoration);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT).show();
                // The tapped model goes back as JSON under "address" with RESULT_OK and the
                // activity closes, so the starting screen must read that extra in its result
                // handler.
                AddressModel model = (AddressModel) adapter.getItem(position);
                Intent intent = new Intent();
                Gson gson = new Gson();
                intent.putExtra("address",gson.toJson(model));
                setResult(RESULT_OK,intent);

                finish();
            }
        });
    }

    /**
     * 初始化城市列表
     */
    private void initCityListView(){
        // Hidden at start; a click on the city label in showCitys shows it in place of the results
        // list.
        indexableLayout.setVisibility(View.GONE);
        // 1. 设置LayoutManager
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        indexableLayout.setCompareMode(0);
        // 2. 设置Adapter
        cityAdapter = new CityAdapter(this);
        indexableLayout.setAdapter(cityAdapter);
        // 3. 设置数据
        citys = initDatas();
        // The adapter groups the names into index sections; the completion callback needs no
        // action here.
        cityAdapter.setDatas(citys, new IndexableAdapter.IndexCallback<CityEntity>() {
            @Override
            public void onFinished(List<EntityWrapper<CityEntity>> datas) {
            }
        });

        // 4. 设置OverlayView
        indexableLayout.setOverlayStyle_Center();
        // 5. 设置监听
        cityAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CityEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CityEntity entity) {
                // Only entries whose isCity() is true change the search city, so the current-city
                // placeholder never becomes one. With text in the box, the search is rerun in the
                // new city; with an empty box, the old city's rows are cleared instead of staying
                // on screen.
                if(entity.isCity()){
                    txtCity.setText(entity.getName());
                    if(!TextUtils.isEmpty(edtSearch.getText().toString())){
                        search(edtSearch.getText().toString());
                    }else{
                        address.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Whatever entry is tapped, the city index closes and the results list returns.
                list.setVisibility(View.VISIBLE);
                indexableLayout.setVisibility(View.GONE);
            }
        });

        cityAdapter.setOnItemTitleClickListener(new IndexableAdapter.OnItemTitleClickListener() {
            @Override
            public void onItemClick(View v, int currentPosition, String indexTitle) {
                Log.v("","");
            }
        });

        // Hot cities form a fixed header section under the star index.
        SimpleHeaderAdapter simpleHeaderAdapter = new SimpleHeaderAdapter<>(cityAdapter, "★", "★热门城市", iniyHotCityDatas());
        indexableLayout.addHeaderAdapter(simpleHeaderAdapter);

        // startLocation runs after this method, so location is still null here and the
        // current-city header starts with the placeholder entry.
        gpsCity = new ArrayList<>();
        iniyGPSCityDatas();
        gpsHeaderAdapter = new SimpleHeaderAdapter<>(cityAdapter, "定", "当前城市", gpsCity);
        indexableLayout.addHeaderAdapter(gpsHeaderAdapter);


    }

    /**
     * 初始热门城市列表数据
     * @return
     */
    private List<CityEntity> iniyHotCityDatas() {
        List<CityEntity> subTitles = new ArrayList<>();
        subTitles.add(new CityEntity("郑州市"));
        subTitles.add(new CityEntity("开封市"));
        subTitles.add(new CityEntity("濮阳市"));
        subTitles.add(new CityEntity("南阳市"));
        subTitles.add(new CityEntity("漯河市"));
        subTitles.add(new CityEntity("焦作市"));
        return subTitles;
    }

    /**
     * 初始GPS当前城市列表数据
     */
    private void iniyGPSCityDatas(){
        // Cleared first so the list holds exactly one entry: the placeholder built with false
        // until a fix exists, then the city name from that fix.
        gpsCity.clear();
        if(location == null){
            gpsCity.add(new CityEntity("定位中...", false));
        }else{
            gpsCity.add(new CityEntity(location.getCity()));
        }
    }

    /**
     * 初始城市数据列表
     * @return
     */
    private List<CityEntity> initDatas() {
        List<CityEntity> datas = new ArrayList<>();
        // City names come from the string-array resource in resource order, and each becomes a
        // CityEntity built with the no-argument constructor.
        String[] citys = getResources().getStringArray(R.array.city_array);
        for(String city:Arrays.asList(citys)){
            CityEntity entity = new CityEntity();
            entity.setName(city);
            datas.add(entity);
        }
        return datas;
    }

    /**
     * 获取历史数据
     */
    private void getHis() {
        Map<String, String> params = new HashMap<>();
        // Both values pass through encry from the base activity before sending; type is the intent
        // extra already read in initSearchArea.
        params.put("passengerId", encry(SpUtil.getInstance().getString("passenger_id")));
        params.put("type", encry(type));
        ApiCaller caller = new ApiCaller();
        caller.call("taxihailing.addressHis", params, new TypeToken<List<AddressModel>>() {}.getType(),new ApiCallback<List<AddressModel>>() {
            @Override
            protected void onSuccess(List<AddressModel> result) {
                // Server history replaces whatever the list holds; a search reply that arrives
                // later replaces the history in turn.
                address.clear();
                address.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(Throwable ex, String message) {
                super.onFailure(ex, message);
            }
        });
    }

    /**
     * 在当前城市中搜索POI
     * @param search
     */
    private void search(String search){
        // The query is limited to the city text shown in txtCity, with an empty category; each
        // call builds a new PoiSearch that reports back to this activity.
        PoiSearch.Query query = new PoiSearch.Query(search, "", txtCity.getText().toString());
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 开启定位
     */
    private void startLocation(){
        //初始化client
        mapLocationClient = new AMapLocationClient(this);
        mapLocationClientOption = new AMapLocationClientOption();
        //是否返回地址信息
        mapLocationClientOption.setNeedAddress(true);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只需要一次定位
        mapLocationClientOption.setOnceLocation(true);
        //给定位客户端对象设置监听和定位参数
        mapLocationClient.setLocationListener(this);
        mapLocationClient.setLocationOption(mapLocationClientOption);
        //启动定位
        mapLocationClient.startLocation();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // A failed search brings no result, so the list is left as it is.
        if (i != AMapException.CODE_AMAP_SUCCESS || poiResult == null) {
            return;
        }
        // A successful result replaces the list. Each PoiItem becomes an AddressModel whose
        // position is longitude then latitude joined by a comma, so longitude 113.6 and latitude
        // 34.7 give "113.6,34.7".
        address.clear();
        for(PoiItem pi:poiResult.getPois()){
            AddressModel addressModel = new AddressModel();
            LatLonPoint latLonPoint = pi.getLatLonPoint();
            addressModel.setAdcode(pi.getAdCode());
            addressModel.setAddr(pi.getTitle());
            addressModel.setAddrDetail(pi.getSnippet());
            addressModel.setPosition(latLonPoint.getLongitude()+","+latLonPoint.getLatitude());
            addressModel.setCityName(pi.getCityName());
            address.add(addressModel);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 is the success case; a null or failed fix is ignored and the placeholder
        // stays.
        if(aMapLocation != null && aMapLocation.getErrorCode() == 0){
            this.location = aMapLocation;
            iniyGPSCityDatas();
            // The old header is removed and a new one is added over the refilled gpsCity, so the
            // city index shows the new current city.
            indexableLayout.removeHeaderAdapter(gpsHeaderAdapter);
            gpsHeaderAdapter = new SimpleHeaderAdapter<>(cityAdapter, "定", "当前城市", gpsCity);
            indexableLayout.addHeaderAdapter(gpsHeaderAdapter);
        }
    }

    @Event(R.id.poi_city)
    private void showCitys(View view){
        list.setVisibility(View.GONE);
        indexableLayout.setVisibility(View.VISIBLE);
    }
}
