/*
 * Draws one day's recorded points as a single line on an AMap map and writes a summary of the
 * first time, the last time and the point count. Points missing either coordinate are skipped for
 * both the line and the summary. init assigns mapView, which the onResume, onPause and onDestroy
 * overrides call into and so depend on.
 */
package com.sc.clgg.activity.vehiclemanager.myvehicle;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.sc.clgg.R;
import com.sc.clgg.base.BaseActivity;
import com.sc.clgg.bean.PathwayBean;

import java.util.ArrayList;
import java.util.List;

/** Plays back one day's route (extras "carno", "gps" = PathwayBean from HistoricalRouteActivity) as a line on the map. */
public class TrajectoryPlaybackActivity extends BaseActivity {
    private TextureMapView mapView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_trajectory_playback;
    }

    @Override
    public void applyTitle() {
        setTitle(getIntent().getStringExtra("carno"));
    }

    @Override
    protected void init() {
        PathwayBean pathway = (PathwayBean) getIntent().getSerializableExtra("gps");
        List<LatLng> line = new ArrayList<>();
        List<PathwayBean.Point> kept = new ArrayList<>();
        // A missing PathwayBean or a null point list is treated like a day without points.
        if (pathway != null && pathway.getList() != null) {
            for (PathwayBean.Point p : pathway.getList()) {
                if (TextUtils.isEmpty(p.getLat()) || TextUtils.isEmpty(p.getLng())) {
                    continue;
                }
                line.add(new LatLng(Double.parseDouble(p.getLat()), Double.parseDouble(p.getLng())));
                // kept stays index-aligned with line, so its first and last entries give the times
                // of the first and last drawn points. For example, of five points with two lacking
                // a latitude, three are drawn and the summary reports 3 points.
                kept.add(p);
            }
        }
        ((TextView) findViewById(R.id.tv_track_points)).setText(line.isEmpty() ? "当日无轨迹"
                : kept.get(0).getTime() + " - " + kept.get(kept.size() - 1).getTime() + "，" + line.size() + "个轨迹点");
        mapView = findViewById(R.id.map);
        mapView.onCreate(null);
        AMap aMap = mapView.getMap();
        // With no points, nothing is drawn and the camera is left alone. Otherwise the line has
        // width 8, and the camera centres on the first point at zoom 13.
        if (!line.isEmpty()) {
            aMap.addPolyline(new PolylineOptions().addAll(line).width(8f));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(line.get(0), 13f));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
