/*
 * Shows traffic guidance points from the server on a map, with the same points listed in a
 * right-hand drawer. onCreate requests location permissions, wires the views and drawer, builds
 * the list and the map, starts periodic location fixes, and then fetches the points. The parsed
 * list feeds both the adapter and addPoint, which stores each point in its marker's extra info so
 * the marker click handler can highlight that marker and open a bubble for it. Location fixes move
 * the user's dot and refresh lat/lon for the locate button, but only the first fix moves the
 * camera. The map view's lifecycle follows the activity callbacks.
 */
package com.kr.police.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.TrafficGuidePoint;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.view.CustomDecoration;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is set by the annotation and the annotated fields are filled by x.view().inject in
 * onCreate, so they are null until that call runs.
 */
@ContentView(R.layout.activtiy_map_root)
public class TrafficGuideMapActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.mapview)
    private MapView mapView;
    @ViewInject(R.id.orgview)
    private View orgview;
    @ViewInject(R.id.bumen)
    private TextView bumen;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mdrawerLayout;
    @ViewInject(R.id.side)
    private LinearLayout side;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    /**
     * One bubble view is inflated lazily and reused for every marker click; the text and image
     * references are re-resolved each time it is shown.
     */
    private View qipao;
    private TextView qipaoText;
    private ImageView qipaoImg;
    private LatLng despoint;
    /**
     * Latest fix from MyLocationListener, used by the locate button; both stay 0.0 until the first
     * fix arrives.
     */
    private double lat;
    private double lon;
    private double zdlat;
    private double zdlong;
    private MyAdapter myAdapter;
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    private BaiduMap baiduMap;
    private OnMakerClickLsn onMakerClickLsn = new OnMakerClickLsn();
    /**
     * Cleared by the first location callback so that only that fix animates the camera.
     */
    private boolean isFirstLocation = true;
    /**
     * True while premarker shows the highlighted icon; the click handler reads it to restore the
     * previous marker first.
     */
    private boolean checked;
    private boolean isHide = true;
    private boolean isExpand = false;
    /**
     * Replaced wholesale by the parsed server list, which the adapter is then given too, so the
     * field, the adapter data and the drawn markers describe the same points.
     */
    private List<TrafficGuidePoint> trafficGuidePoints = new ArrayList<TrafficGuidePoint>();
    private QMUITipDialog tipDialog = null;

    String locationSddr;
    OverlayOptions clickOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be injected before initView touches them, and the adapter
        // and map must exist before getOrganization, whose response calls myAdapter.setNewData and
        // baiduMap. The permission request is asynchronous and does not hold up the rest of the
        // setup.
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) initPermission();
        initView();
        initrecycler();
        initMap();
        getOrganization();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("交通诱导");
        titleBarView.setRightBtnVisibility(View.VISIBLE);
        titleBarView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRightSliding();
            }
        });
        orgview.setVisibility(View.GONE);
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
        // Locked closed, the drawer cannot be swiped open and is reachable only through the title
        // bar button and toggleRightSliding.
        mdrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Keeps the title bar icon in step with the drawer however it opens or closes, for
        // instance after an item tap closes it.
        mdrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                titleBarView.setRightBtnResource(R.drawable.icon_more_shu);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                titleBarView.setRightBtnResource(R.drawable.icon_more_heng);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        DrawerLayout.LayoutParams p = (DrawerLayout.LayoutParams) side.getLayoutParams();
        // The drawer takes half the display width, e.g. 540 px on a 1080 px wide screen.
        p.width = getWindowManager().getDefaultDisplay().getWidth() / 2;
        side.setLayoutParams(p);
    }

    /**
     * The icon is set here straight away, and the drawer listener sets it again once the animation
     * finishes.
     */
    private void toggleRightSliding() {
        if (mdrawerLayout.isDrawerOpen(Gravity.END)) {
            titleBarView.setRightBtnResource(R.drawable.icon_more_heng);
            mdrawerLayout.closeDrawer(Gravity.END);
        } else {
            titleBarView.setRightBtnResource(R.drawable.icon_more_shu);
            mdrawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Bound by the annotation to the locate button; it jumps to the last stored fix, which is
     * (0.0, 0.0) before any fix has arrived.
     */
    @Event(R.id.dingwei)
    private void dingwei(View view) {
        setCenter(new LatLng(lat, lon));
    }

    /**
     * Rows show each point's name; tapping one centers the map on that point and closes the
     * drawer.
     */
    private void initrecycler() {
        myAdapter = new MyAdapter(R.layout.item_text, trafficGuidePoints);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new CustomDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.sp_diliver, CommonFuncUtil.dip2px(this, 10)));//添加分割线
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TrafficGuidePoint trafficGuidePoint = myAdapter.getItem(position);
                String[] coordinates = trafficGuidePoint.getCoordinate().split(",");
                // The coordinate string is "longitude,latitude", so index 1 is the latitude:
                // "120.1,30.2" gives LatLng(30.2, 120.1). A string without a comma makes
                // coordinates[1] throw.
                LatLng ll = new LatLng(Double.valueOf(coordinates[1]), Double.valueOf(coordinates[0]));
                setCenter(ll);
                mdrawerLayout.closeDrawer(Gravity.END);
            }
        });
    }

    /**
     * Loads the guidance points with one GET request, showing the loading dialog until a reply or
     * an error arrives.
     */
    private void getOrganization() {
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "wePoliceAffairs/trafficGuidance";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                tipDialog.dismiss();
                // A timeout gets its own toast; any other failure gets a general network error
                // toast.
                if (e instanceof SocketTimeoutException)
                    CommonFuncUtil.getToast(TrafficGuideMapActivity.this, "连接超时");
                else CommonFuncUtil.getToast(TrafficGuideMapActivity.this, "网络连接失败");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A status of 0 is taken as success; any other status is passed with the whole
                    // object to CommonFuncUtil.handleError.
                    if (object.getInt("status") == 0) {
                        // A missing or null data gives "", which leaves the map as it is.
                        String str = object.isNull("data") ? "" : object.optString("data");
                        if (!TextUtils.isEmpty(str)) {
                            // fastjson parses the data string as a JSON array of
                            // TrafficGuidePoint.
                            trafficGuidePoints = JSON.parseArray(str, TrafficGuidePoint.class);
                            myAdapter.setNewData(trafficGuidePoints);
                            addPoint(trafficGuidePoints);
                            // addPoint has already centered on the first point at zoom 18; this
                            // keeps that center and zooms out to 15 so more markers fit.
                            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
                        }
                        tipDialog.dismiss();
                    } else {
                        tipDialog.dismiss();
                        CommonFuncUtil.handleError(TrafficGuideMapActivity.this, object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Redraws every marker from the given list and centers on the first one; an empty list only
     * clears the map and leaves the camera where it is.
     */
    private void addPoint(List<TrafficGuidePoint> trafficGuidePoints) {
        // Removes the previous overlays so that a second load does not stack duplicate markers.
        baiduMap.clear();
        for (int i = 0; i < trafficGuidePoints.size(); i++) {
            String[] coordinates = trafficGuidePoints.get(i).getCoordinate().split(",");
            LatLng ll = new LatLng(Double.valueOf(coordinates[1]), Double.valueOf(coordinates[0]));
            final BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_guide);
            MarkerOptions option = new MarkerOptions().position(ll).icon(bitmap);
            Bundle b = new Bundle();
            // The whole point is stored under "department", the key OnMakerClickLsn reads back to
            // build the bubble.
            b.putSerializable("department", trafficGuidePoints.get(i));
            option.extraInfo(b);
            baiduMap.addOverlay(option);
            if (i == 0) {
                setCenter(ll);
            }
        }
    }

    /**
     * Configures the map, then starts the location client; the listener is registered and the
     * options are set before start() so that every fix reaches MyLocationListener with these
     * settings.
     */
    public void initMap() {
        baiduMap = mapView.getMap();
        UiSettings uiSettings = baiduMap.getUiSettings();
        // Turns off the tilt gesture so the map stays flat.
        uiSettings.setOverlookingGesturesEnabled(false);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 普通地图
        baiduMap.setTrafficEnabled(false);
        mapView.showZoomControls(false);
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myLocationListener); // 注册监听函数
        initLocation();
        baiduMap.setMyLocationEnabled(true);
        // Marker taps go to onMakerClickLsn; onDestroy removes this same instance.
        baiduMap.setOnMarkerClickListener(onMakerClickLsn);
        mLocationClient.start();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        // With a 5000 ms scan span the client keeps delivering a fix about every 5 seconds, not
        // just once, so onReceiveLocation runs repeatedly.
        int span = 5000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    /**
     * Builds mPermissionList from the location permissions not yet granted and, if any are
     * missing, asks for the whole array; the answer arrives in onRequestPermissionsResult under
     * mRequestCode.
     */
    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    /**
     * Fills the shared bubble with the given point's name and photo. The image click listener is
     * replaced on each call, so it always opens the currently shown point's photo in ImageShow
     * under the key "photo".
     */
    private View getQipao(final TrafficGuidePoint trafficGuidePoint) {
        if (qipao == null) {
            qipao = LayoutInflater.from(this).inflate(R.layout.view_map_qipao, null);
        }
        qipaoText = qipao.findViewById(R.id.qipao_text);
        qipaoImg = qipao.findViewById(R.id.qipao_img);
        qipaoText.setText(trafficGuidePoint.getName());
        Glide.with(this).load(trafficGuidePoint.getUrl()).into(qipaoImg);
        qipaoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("photo", trafficGuidePoint.getUrl());
                CommonFuncUtil.goNextActivityWithArgs(TrafficGuideMapActivity.this, ImageShow.class, b, false);
            }
        });
        return qipao;
    }

    /**
     * Binds each row's text view to the point's name, using the BaseQuickAdapter view holder.
     */
    private class MyAdapter extends BaseQuickAdapter<TrafficGuidePoint, BaseViewHolder> {
        public MyAdapter(int layoutResId, @Nullable List<TrafficGuidePoint> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TrafficGuidePoint item) {
            helper.setText(R.id.tv_item_text, item.getName());
        }
    }

    /**
     * Updates the location dot on every fix, with its accuracy circle taken from the fix radius;
     * only when isShowLoc is true does it also animate the camera to the fix at zoom 18.
     */
    private void setPosition2Center(BaiduMap map, BDLocation bdLocation, Boolean isShowLoc) {
        MyLocationData.Builder builder = new MyLocationData.Builder();
        builder.accuracy(bdLocation.getRadius());
        builder.direction(bdLocation.getRadius());
        builder.latitude(bdLocation.getLatitude());
        builder.longitude(bdLocation.getLongitude());
        MyLocationData locData = builder.build();
        map.setMyLocationData(locData);
        if (isShowLoc) {
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatus.Builder mapstatus = new MapStatus.Builder();
            mapstatus.target(ll).zoom(18.0f);
            map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapstatus.build()));
        }
    }

    /**
     * Receives the periodic fixes started in initMap, keeps the address and coordinates, and
     * updates the map.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            locationSddr = location.getAddrStr();
            // Saved so the locate button can return to the most recent fix at any time.
            lat = location.getLatitude();
            lon = location.getLongitude();
            // The flag makes the map follow the user just once, so later fixes do not pull the
            // view away from a marker the user is looking at; they only move the location dot.
            if (isFirstLocation) {
                isFirstLocation = false;
                setPosition2Center(baiduMap, location, true);
            } else {
                setPosition2Center(baiduMap, location, false);
            }
        }
    }

    /**
     * Jumps, without animation, to the point at zoom 18; the list, the first marker and the locate
     * button all share it.
     */
    private void setCenter(LatLng point) {
        //初始化地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(18)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        baiduMap.setMapStatus(update);
    }

    /**
     * Keeps a single highlighted marker: it reverts the previous one to the normal icon, swaps the
     * tapped marker to the clicked icon, and opens a bubble for that marker's point.
     */
    private class OnMakerClickLsn implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            // Tapping the same marker twice also works: premarker is that marker, so it is reset
            // first and then highlighted again.
            if (checked) {
                checked = false;
                premarker.getIcon().recycle();
                premarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_guide));
            }
            final BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_guide_click);
            // The marker's old icon bitmap is recycled before the new descriptor is set, so each
            // icon swap frees the bitmap it replaces.
            marker.getIcon().recycle();
            marker.setIcon(bitmap);
            checked = true;
            // Remembered so the next tap can restore its icon.
            premarker = marker;
            Bundle b = marker.getExtraInfo();
            if (b != null) {
                TrafficGuidePoint trafficGuidePoint = (TrafficGuidePoint) b.getSerializable("department");
                if (trafficGuidePoint != null) {
                    // 创建InfoWindow展示的view
                    // The bubble is offset -320 pixels on the y axis from the marker position.
                    InfoWindow mInfoWindow = new InfoWindow(getQipao(trafficGuidePoint), marker.getPosition(), -320);
                    baiduMap.showInfoWindow(mInfoWindow);
                }
            }
            // Returning false leaves the tap unconsumed, so the map's own marker click handling
            // still runs.
            return false;
        }
    }

    /**
     * Must match the code checked in onRequestPermissionsResult, or results are ignored.
     */
    private final int mRequestCode = 100;//权限请求码
    AlertDialog mPermissionDialog;
    /**
     * Used to build the "package:" URI that opens this app's details page in the system settings.
     */
    String mPackName = "com.kr.police";

    /**
     * Both fine and coarse location are requested together, since initPermission always passes
     * this whole array.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Holds only the permissions found missing during the last initPermission call; it is cleared
     * at the start of each check.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Results for any other request code are ignored, and the dialog appears only when at least
     * one permission here was refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // One denial is enough to show the settings dialog.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }
        if (hasPermissionDismiss) {//如果有没有被允许的权限
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        // Built once and reused, so repeated denials show the same dialog instead of creating new
        // ones.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // Opens the application details screen, where the user can grant the
                            // refused permissions by hand.
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    //关闭dialog
    private void cancelPermissionDialog() {
        // Called from both buttons; mPermissionDialog is already built at that point because the
        // buttons belong to it.
        mPermissionDialog.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Stops the location client so that no more fixes reach the listener, detaches the marker
     * handler and the location layer, and releases the map view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mLocationClient.stop();
        baiduMap.removeMarkerClickListener(onMakerClickLsn);
        baiduMap.setMyLocationEnabled(false);
        mapView = null;
    }

    /**
     * The last highlighted marker; it is meaningful only while checked is true.
     */
    private Marker premarker = null;
}
