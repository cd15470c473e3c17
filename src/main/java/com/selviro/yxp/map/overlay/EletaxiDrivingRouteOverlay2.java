/*
 * Draws an already-planned driving route on an AMap map, showing the part before a given step
 * index in gray and the rest in green. The constructor stores the map, the steps, the converted
 * start and end points and a departure position. addToMap then clears the old markers and lines
 * and places an end marker with the car_down icon. It next builds a textured polyline in
 * colorWayUpdate, draws it through showcolorPolyline, and finally adds a car_up marker at the
 * departure position. colorWayUpdate rebuilds the shared polyline options field, so it must run
 * before showcolorPolyline.
 */
package com.selviro.yxp.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveStep;
import com.selviro.yxp.R;

import java.util.ArrayList;
import java.util.List;

public class EletaxiDrivingRouteOverlay2 extends RouteOverlay {
	private Context mContext;
	private PolylineOptions mPolylineOptionscolor;
	/**
	 * Width handed to the polyline; a width of 0 makes addToMap return without drawing anything.
	 */
	private float mWidth = 25;
	private List<DriveStep> driveSteps;
	private LatLonPoint posDeparture;
	/**
	 * Index into driveSteps of the first step drawn green; points of the steps before it get the
	 * gray texture.
	 */
	private int position;
	/**
	 * 根据已经规划好的驾车线路进行绘制
	 * @param @param context 上下文参数
	 * @param @param amap 地图对象
	 * @param @param startPoint 起点坐标
	 * @param @param targetPoint 终点坐标
	 */
	public EletaxiDrivingRouteOverlay2(Context context,AMap amap,int position,List<DriveStep> driveSteps, LatLonPoint startPoint, LatLonPoint targetPoint,LatLonPoint posDeparture) {
		super(context);
		mContext=context;
		mAMap = amap;
		this.startPoint = AMapUtil.convertToLatLng(startPoint);
		this.endPoint = AMapUtil.convertToLatLng(targetPoint);
		this.driveSteps=driveSteps;
		this.posDeparture=posDeparture;
		this.position=position;
	}

	/**
	 * 获取当前路线宽度
	 */
	@Override
	public float getRouteWidth() {
		return mWidth;
	}

	/**
	 * 设置当前路线宽度
	 * @param @param width
	 */
	public void setRouteWidth(float width) {
		this.mWidth = width;
	}

	/**
	 * 添加驾车路线到地图中。
	 */
	public void addToMap() {
		try {
			if (mAMap == null) {
				return;
			}
			// A zero width or a null step list ends the call before any existing marker or line is
			// touched.
			if (mWidth == 0 || driveSteps==null) {
				return;
			}
			// Old markers and lines are removed first so that repeated addToMap calls do not
			// stack duplicates.
			if (startMarker != null) {
				startMarker.remove();
				startMarker = null;
			}
			if (endMarker != null) {
				endMarker.remove();
				endMarker = null;
			}
			removeFromMap();
			addStartAndEndMarker();
			colorWayUpdate();
	    	showcolorPolyline();
	    	
	    	// The departure point gets the car_up icon and is kept in stationMarkers; a null
	    	// posDeparture throws here and the catch below swallows it, after the line has been
	    	// drawn.
	    	stationMarkers.add(mAMap.addMarker(new MarkerOptions()
	    	.position(new LatLng(posDeparture.getLatitude(),posDeparture.getLongitude()))
	    	.visible(true)
	    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_up))
	    	.title("途经点")));
	    	
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void addStartAndEndMarker() {
		// Only an end marker is placed; the start point gets no marker of its own.
		startMarker=null;
		endMarker = mAMap.addMarker((new MarkerOptions()).position(this.endPoint).icon(this.getEndBitmapDescriptor()).title("终点"));
	}
	
	@Override
	protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.car_down);
	}
	
	
    /**
     * 绘制路线
     */
    private void showcolorPolyline () {
        addPolyLine(mPolylineOptionscolor);
    }
	/**
	 * 按行驶进度设置路线纹理：position 之前的路段为灰色，其余为绿色
	 */
	private void colorWayUpdate() {
		if (mAMap == null) {
			return;
		}
		
		if (driveSteps != null && driveSteps.size() > 0) {
			mPolylineOptionscolor = null;
			mPolylineOptionscolor = new PolylineOptions();
			
			List<BitmapDescriptor> colorTexture = new ArrayList<BitmapDescriptor>();
			BitmapDescriptor unknowTexture = BitmapDescriptorFactory.fromAsset("icon_road_gray_arrow.png");
			BitmapDescriptor smoothTexture = BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png");
			colorTexture.add(unknowTexture);
			colorTexture.add(smoothTexture);

			// Holds one texture index per line segment (0 for gray, 1 for green), so it must stay
			// one entry shorter than the point list.
			List<Integer> colorIndex = new ArrayList<Integer>();
			List<LatLng> list = new ArrayList<LatLng>();
			mPolylineOptionscolor.add(super.startPoint);
			// The first segment runs from the start point to the first point of step 0, and the
			// initial 0 below colors it gray.
			mPolylineOptionscolor.add(AMapUtil.convertToLatLng(driveSteps.get(0).getPolyline().get(0)));
			
			colorIndex.add(0);
			for (int i = 0; i < driveSteps.size(); i++) {
				List<LatLonPoint> mllks = driveSteps.get(i).getPolyline();
				// Starting at j = 1 skips each step's first point; for step 0 that point was
				// already added above.
				for (int j = 1; j < mllks.size(); j++) {
					list.add(AMapUtil.convertToLatLng(mllks.get(j)));
					if(i<position){
						colorIndex.add(0);
					}else{
						colorIndex.add(1);
					}
				}
			}
			
			mPolylineOptionscolor.addAll(list);
			mPolylineOptionscolor.add(super.endPoint);
			// Example: position 1 and two steps of three points each give the points start, s0[0],
			// s0[1], s0[2], s1[1], s1[2], end and the indices 0,0,0,1,1,1, which is six segments
			// for seven points.
			colorIndex.add(1);

			mPolylineOptionscolor.width(getRouteWidth())
					.color(R.color.vi_green).setCustomTextureList(colorTexture)
					.setCustomTextureIndex(colorIndex).setUseTexture(true);
		}
	}

	
}
