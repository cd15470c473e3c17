// Stand-in for the AMap 3D SDK's AMap: camera, markers, polylines and info window kept in memory.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /** Starts over Beijing at zoom 10, as the real map does. */
    CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    /** Screen pixel of the camera target; the view's centre until setPointToCenter. */
    private Point pointToCenter;
    private OnCameraChangeListener cameraListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // There is no my-location dot to draw.
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Changes the camera, then tells the listener on the main thread, as the map does once it has settled. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(this, camera);
        final CameraPosition now = camera = new CameraPosition(next.target, Math.max(3, Math.min(20, next.zoom)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(now);
                cameraListener.onCameraChangeFinish(now);
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setPointToCenter(int x, int y) {
        pointToCenter = new Point(x, y);
    }

    Point pointToCenter() {
        return pointToCenter != null ? pointToCenter : new Point(view.getWidth() / 2, view.getHeight() / 2);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Drops markers and lines; the my-location dot is not a marker here, so keepMyLocation has nothing to keep. */
    public void clear(boolean keepMyLocation) {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
    }

    /** For Marker and Polyline, which take themselves off the map. */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
    }

    /**
     * For Marker: shows the adapter's view for the marker above it (one info window at a time), or hides
     * the marker's window.
     */
    public void showInfoWindow(Marker marker, boolean show) {
        if (infoWindowMarker != null && (show || infoWindowMarker == marker)) {
            view.removeView(infoWindow);
            infoWindowMarker = null;
        }
        if (!show || infoWindowAdapter == null) {
            return;
        }
        infoWindow = infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null) {
            infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
        Point at = getProjection().toScreenLocation(marker.getPosition());
        infoWindow.measure(0, 0);
        infoWindow.setX(at.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setY(at.y - infoWindow.getMeasuredHeight());
        view.addView(infoWindow, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        infoWindowMarker = marker;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
