/*
 * Shows real-time traffic points on a Baidu map, with the same points listed in a right-hand
 * drawer, and also shows the device's own location. onCreate asks for location permissions on
 * Android 6.0 and later, then builds the title bar, drawer and list, sets up the map and a
 * repeating location client, and only then fetches the points from the server. A successful reply
 * replaces trafficGuidePoints, refills the list adapter and redraws one marker per point. Tapping
 * a list row or a marker recentres the map or opens a bubble with the point's name and photo. Each
 * location fix updates lat and lon, and the locate button later recentres on them.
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
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

@ContentView(R.layout.activtiy_map_root)
public class TrafficRealTimeMapActivity extends BaseActivity {

    //百度地图相关
    @ViewInject(R.id.mapview)
    private MapView mapView;
    /**
     * Taken from mapView in initMap and null until then, so addPoint and setCenter depend on
     * initMap having run first.
     */
    private BaiduMap baiduMap;
    /**
     * Created and started in initMap and stopped in onDestroy; it delivers every fix to
     * myLocationListener.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    private OnMakerClickLsn onMakerClickLsn = new OnMakerClickLsn();
    /**
     * Only the first location fix recentres the map. Later fixes, repeating every 5000 ms, just
     * refresh lat, lon, locationSddr and the location dot.
     */
    private boolean isFirstLocation = true;
    private boolean isHide = true;
    private boolean isExpand = false;
    /**
     * Starts empty as the drawer adapter's data; getOrganization replaces it with the parsed
     * server list and hands that same list to the adapter.
     */
    private List<TrafficGuidePoint> trafficGuidePoints = new ArrayList<>();
    private QMUITipDialog tipDialog = null;
    /**
     * Both location permissions; initPermission checks each one and, if any is missing, requests
     * the whole array.
     */
    String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Refilled on each initPermission call with the permissions not yet granted; only its size is
     * read.
     */
    List<String> mPermissionList = new ArrayList<>();
    @ViewInject(R.id.bumen)
    private TextView bumen;
    @ViewInject(R.id.orgview)
    private View orgview;
    private LatLng despoint;
    private double zdlong;
    private double zdlat;
    /**
     * lat and lon hold the last fix in bd09ll and stay 0.0 until the first fix arrives, which is
     * what dingwei centres on before then.
     */
    private double lon;
    private double lat;
    String locationSddr;
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mdrawerLayout;
    @ViewInject(R.id.side)
    private LinearLayout side;
    /**
     * True while premarker shows the clicked icon; the next marker click reads it to put that
     * marker's normal icon back.
     */
    private boolean checked;
    OverlayOptions clickOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before initView and the other init calls, because they all use the injected
        // views.
        x.view().inject(this);
        // Runtime permission requests exist only from Android 6.0; below that, the permissions are
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        }
        initView();
        initrecycler();
        initMap();

        // Comes last because its reply uses myAdapter from initrecycler and baiduMap from initMap.
        getOrganization();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("实时路况");
        titleBarView.setRightBtnVisibility(View.VISIBLE);
        titleBarView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRightSliding();
            }
        });
        // Loading spinner that getOrganization shows; its error path and both status branches
        // dismiss it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        orgview.setVisibility(View.GONE);

        // The drawer can't be opened or closed by swiping; only toggleRightSliding and the
        // list-row tap move it.
        mdrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Keeps the right button's icon in step with the drawer, with icon_more_shu when it is
        // open and icon_more_heng when it is closed, including closes made by a list-row tap.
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
        //设置右侧抽屉的宽度为屏幕宽度的1/2
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) side.getLayoutParams();
        // Integer division gives half the display width in pixels, e.g. 1080 gives 540 and an odd
        // 1081 also gives 540.
        layoutParams.width = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
        side.setLayoutParams(layoutParams);
    }

    /**
     * 切换右滑动的开关
     */
    private void toggleRightSliding() {
        // Sets the icon before the drawer moves; the drawer listener sets the same icon again when
        // the move ends.
        if (mdrawerLayout.isDrawerOpen(GravityCompat.END)) {
            titleBarView.setRightBtnResource(R.drawable.icon_more_heng);
            mdrawerLayout.closeDrawer(GravityCompat.END);
        } else {
            titleBarView.setRightBtnResource(R.drawable.icon_more_shu);
            mdrawerLayout.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Event(R.id.dingwei)
    private void dingwei(View view) {
        // Uses the newest fix already stored by MyLocationListener rather than asking the location
        // client for a new one, and goes to zoom 18 via setCenter.
        setCenter(new LatLng(lat, lon));
    }

    private MyAdapter myAdapter;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;

    private void initrecycler() {
        // The adapter starts on the still-empty trafficGuidePoints list; setNewData in
        // getOrganization fills it later.
        myAdapter = new MyAdapter(R.layout.item_text, trafficGuidePoints);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //添加分割线
        recyclerView.addItemDecoration(new CustomDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.sp_diliver, CommonFuncUtil.dip2px(this, 10)));
        recyclerView.setAdapter(myAdapter);

        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                TrafficGuidePoint trafficPoint = myAdapter.getItem(position);
                // The coordinate is a "longitude,latitude" string, so index 1 becomes the latitude
                // and index 0 the longitude; "116.40,39.90" centres on lat 39.90, lon 116.40. A
                // value with no comma, or one that isn't numeric, throws here.
                String[] coordinates = trafficPoint.getCoordinate().split(",");
                LatLng point = new LatLng(Double.valueOf(coordinates[1]), Double.valueOf(coordinates[0]));

                setCenter(point);

                // The drawer listener resets the title icon once this close ends.
                mdrawerLayout.closeDrawer(GravityCompat.END);
            }
        });
    }

    private void getOrganization() {
        // The spinner stays up until the request fails or its reply is handled below.
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "wePoliceAffairs/realTimeTraffic";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                tipDialog.dismiss();
                // A socket timeout gets its own toast, and every other failure gets the general
                // network-failure toast.
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(TrafficRealTimeMapActivity.this, "连接超时");
                } else {
                    CommonFuncUtil.getToast(TrafficRealTimeMapActivity.this, "网络连接失败");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A status of 0 means success; any other value passes the whole JSON object to
                    // CommonFuncUtil.handleError.
                    if (json.getInt("status") == 0) {

                        // The "data" array is turned back into text so that fastjson can parse it
                        // into TrafficGuidePoint beans. A missing or null one gives "", which
                        // leaves the map as it is.
                        String pointsJson = json.isNull("data") ? "" : json.optString("data");
                        if (!TextUtils.isEmpty(pointsJson)) {
                            // fastjson builds a new list, so the field now refers to it, and the
                            // adapter gets that same list through setNewData.
                            trafficGuidePoints = JSON.parseArray(pointsJson, TrafficGuidePoint.class);

                            myAdapter.setNewData(trafficGuidePoints);
                            addPoint(trafficGuidePoints);
                            // addPoint has already centred on the first point at zoom 18; this
                            // call then widens the view to zoom 15 around that centre.
                            baiduMap.setMapStatus(MapStatusUpdateFactory
                                    .zoomTo(15f));
                        }
                        tipDialog.dismiss();
                    } else {
                        tipDialog.dismiss();
                        CommonFuncUtil.handleError(TrafficRealTimeMapActivity.this, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Clears every overlay first, so calling it again does not stack markers. Each marker carries
     * its TrafficGuidePoint in extraInfo under "department", and OnMakerClickLsn reads it back
     * from there. An empty list leaves the map cleared and not recentred.
     */
    private void addPoint(List<TrafficGuidePoint> data) {
        baiduMap.clear();
        LatLng point = null;

        for (int i = 0; i < data.size(); i++) {
            // Same "longitude,latitude" order as the list-row tap, with index 1 as the latitude.
            String[] coordinates = data.get(i).getCoordinate().split(",");
            point = new LatLng(Double.valueOf(coordinates[1]), Double.valueOf(coordinates[0]));
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_realtraffic);
            MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
            Bundle bundle = new Bundle();
            bundle.putSerializable("department", data.get(i));
            option.extraInfo(bundle);
            baiduMap.addOverlay(option);
            // Only the first point recentres the map, using setCenter.
            if (i == 0) {
                setCenter(point);
            }
        }
    }

    public void initMap() {
        // Everything below uses baiduMap, so it is fetched first.
        baiduMap = mapView.getMap();
        UiSettings mUiSettings = baiduMap.getUiSettings();
        // 禁用俯视手势
        mUiSettings.setOverlookingGesturesEnabled(false);
        // 设置普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        mapView.showZoomControls(false);

        // The listener is registered and the options are set before start(), so the first fix
        // already uses them.
        mLocationClient = new LocationClient(this);
        //注册监听函数
        mLocationClient.registerLocationListener(myLocationListener);
        initLocation();//初始化定位配置
        // Needed for setMyLocationData in setPosition2Center to draw the location dot.
        baiduMap.setMyLocationEnabled(true);
        //定位功能开启。为true时表示该图层可见；为false时表示该图层不可见

        //标记物点击事件
        baiduMap.setOnMarkerClickListener(onMakerClickLsn);
        mLocationClient.start();
    }

    private void initLocation() {
        // The options reach the client through setLocOption before initMap calls start(); the 5000
        // ms scan span makes MyLocationListener fire again and again rather than once.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(5000);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息

        option.setOpenGps(true);
        //可选，设置是否使用gps

        option.setLocationNotify(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //可选，设置是否需要地址描述

        option.setIsNeedLocationPoiList(true);
        //可选，设置是否需要POI结果
        option.setIgnoreKillProcess(false);
        //可选，设置stop时是否不杀死定位进程

        option.SetIgnoreCacheException(false);
        //可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);
        //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要

        mLocationClient.setLocOption(option);
    }

    //初始化所需的权限
    private void initPermission() {
        // Cleared first so that a repeated call does not count the same permission twice.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {
            // The full permissions array is requested, not just the missing ones, and the answer
            // comes back to onRequestPermissionsResult under mRequestCode.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    //气泡
    private View qipao;
    private TextView qipaoText;
    private ImageView qipaoImg;

    /**
     * One inflated bubble view is reused for every marker, and each call overwrites its text,
     * photo and click listener, so the bubble always shows the last clicked point. Tapping the
     * photo opens ImageShow with the point's url under "photo".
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
                Bundle bundle = new Bundle();
                bundle.putString("photo", trafficGuidePoint.getUrl());
                CommonFuncUtil.goNextActivityWithArgs(TrafficRealTimeMapActivity.this, ImageShow.class, bundle, false);
            }
        });
        return qipao;
    }

    //动态设定我的位置以及中心
    private void setPosition2Center(BaiduMap map, BDLocation bdLocation, Boolean isShowLoc) {
        // Pushes the fix to the location layer. Only when isShowLoc is true does it also animate
        // the map to the fix at zoom 18. A null isShowLoc would throw on unboxing.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(bdLocation.getRadius())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        map.setMyLocationData(locData);
        if (isShowLoc) {
            LatLng latLng = new LatLng(bdLocation.getLatitude(),
                    bdLocation.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(18.0f);
            map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

    }


    //直接设置地图中心
    private void setCenter(LatLng latLng) {
        // Jumps without animation, unlike setPosition2Center, and always to zoom 18 whatever the
        // current zoom is.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(builder.build());
        baiduMap.setMapStatus(update);
    }

    /**
     * Each row shows only the point's name; row clicks are handled in initrecycler.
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
     * The marker that last got the clicked icon; it is read only while checked is true.
     */
    private Marker premarker = null;

    private class OnMakerClickLsn implements BaiduMap.OnMarkerClickListener {

        /**
         * Puts the previous marker's normal icon back, gives this one the clicked icon, then shows
         * the bubble with a -320 y offset. If A and then B are clicked, A goes back to
         * icon_realtraffic and B shows icon_traffic_click; clicking A twice leaves A with the
         * clicked icon.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            //更改上一次点击的图标
            if (checked){
                checked = false;
                premarker.getIcon().recycle();
                premarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_realtraffic));
            }

            //更改被点击图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_traffic_click);
            marker.getIcon().recycle();
            marker.setIcon(bitmap);
            checked = true;
            premarker = marker;

            Bundle bundle = marker.getExtraInfo();
            // A marker with no extraInfo, or with no "department" entry, still changes icon but
            // shows no bubble.
            if (bundle != null) {
                TrafficGuidePoint trafficGuidePoint = (TrafficGuidePoint) bundle.getSerializable("department");
                if (trafficGuidePoint != null) {
                    InfoWindow mInfoWindow = new InfoWindow(getQipao(trafficGuidePoint), marker.getPosition(), -320);
                    baiduMap.showInfoWindow(mInfoWindow);
                }
            }
            return false;
        }
    }

    /**
     * Links the request made in initPermission to the check in onRequestPermissionsResult.
     */
    private final int mRequestCode = 100;
    AlertDialog mPermissionDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;
        // Only results for mRequestCode are checked, and a single denial is enough to show the
        // dialog.
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }
        //如果有权限没有被允许
        if (hasPermissionDismiss) {
            showPermissionDialog();
        }
    }

    //显示dialog
    private void showPermissionDialog() {
        // Built once and shown again on any later denial.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // Opens this app's system settings page, where the user can grant the
                            // permissions by hand.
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
        mPermissionDialog.cancel();
    }

    //包名
    String mPackName = "com.kr.police";

    //定位回调函数
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Runs on every 5000 ms fix, so dingwei always uses the newest position.
            locationSddr = location.getAddrStr();
            lat = location.getLatitude();
            lon = location.getLongitude();

            if (isFirstLocation) {
                isFirstLocation = false;
                setPosition2Center(baiduMap, location, true);
            } else {
                setPosition2Center(baiduMap, location, false);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The map view's onDestroy runs before mapView is set to null.
        super.onDestroy();
        mapView.onDestroy();
        // Ends the repeating location updates that initMap started.
        mLocationClient.stop();
        baiduMap.removeMarkerClickListener(onMakerClickLsn);
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        mapView = null;
    }
}
