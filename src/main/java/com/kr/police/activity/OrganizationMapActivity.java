/*
 * Shows a map that tracks the user's live position, loads service points from the server as
 * markers, and lets one chosen point be inspected and routed to in an external map app. onCreate
 * asks for location permissions, then sets up the title bar and drawer, the bottom detail popup,
 * the side list and finally the map with its location client, so baiduMap exists before any
 * network result uses it. Picking an organization in the end drawer sets jigouID and picking a
 * category in the category dialog sets typeID; each pick calls getdata with both values, and
 * addPoint turns the result into markers. A marker tap fills the popup from the Department stored
 * in that marker and records the target in despoint, zdlat and zdlong. Meanwhile the location
 * listener keeps lat and lon current for centring, distance and the route start.
 */
package com.kr.police.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.Department;
import com.kr.police.bean.Org;
import com.kr.police.bean.OrganFunction;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.view.CustomDecoration;
import com.kr.police.widget.TitleBarView;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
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
public class OrganizationMapActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.mapview)
    private MapView mapView;
    @ViewInject(R.id.bumen)
    private TextView bumen;
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout mdrawerLayout;
    @ViewInject(R.id.orgview)
    private View orgview;
    /**
     * Created, given its options and started in initMap, and stopped in onDestroy.
     */
    public LocationClient mLocationClient = null;
    /**
     * Kept in a field so the same instance is registered with the location client for the whole
     * life of the screen.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    private BaiduMap baiduMap;
    /**
     * Held as a field because onDestroy must pass this same instance to removeMarkerClickListener.
     */
    private OnMakerClickLsn onMakerClickLsn = new OnMakerClickLsn();
    /**
     * True until the first fix arrives; the listener clears it so the zoom-and-centre happens
     * once.
     */
    private boolean isFirstLocation = true;
    /**
     * Views inside the bottom popup's contentView; they stay null until initPopupWindow runs, and
     * showPopWindow writes into them on every marker tap.
     */
    private TextView btmContent, btmAddr, btmDistance, btmLocationSddr, btmTel, gap;
    /**
     * True while the popup's detail section is collapsed; the hide button flips it together with
     * the arrow icon.
     */
    private boolean isHide = true;
    private boolean isExpand = false;
    private ImageView icondown;
    private View layoutContent;
    /**
     * The departments from the last successful getdata call whose list was not empty.
     */
    private List<Department> departmentList;
    /**
     * Backs the drawer adapter; getOrganization replaces it with the parsed server list.
     */
    private List<OrganFunction> organFunctionList = new ArrayList<>();
    @ViewInject(R.id.side)
    private LinearLayout side;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Route end point taken from the tapped marker's department; showPopWindow sets it before the
     * popup, and so the navigation button, can be seen.
     */
    private LatLng despoint;
    /**
     * Latest fix from the location listener; both are 0.0 until the first fix, so centring or
     * distance before then uses (0, 0).
     */
    private double lat, lon;
    /**
     * Both start at 0 (jigouID by field default). The drawer pick sets jigouID and the category
     * dialog sets typeID, so each getdata call combines the newest choice of one with the last
     * choice of the other.
     */
    int jigouID, typeID = 0;
    PopupWindow popupWindow;
    /**
     * Inflated once in initPopupWindow and reused for every marker, so only its texts change
     * between taps.
     */
    View contentView;
    /**
     * One loading tip shared by all three requests; each request shows it and its callbacks
     * dismiss it.
     */
    private QMUITipDialog tipDialog;
    /**
     * Short tip shown when getdata returns an empty department list; a Handler dismisses it 1000
     * ms later.
     */
    private QMUITipDialog nodataDialog = null;

    /**
     * Called by the location client for each fix, at the 5000 ms interval set in initLocation.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        //地图上显示定位点
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Filled only because initLocation asks for the address with setIsNeedAddress(true).
            locationSddr = location.getAddrStr();
            lat = location.getLatitude();
            lon = location.getLongitude();
            // Fixes keep arriving every 5000 ms (see initLocation). Each one updates lat, lon, the
            // address and the location dot, but only the first centres the map.
            if (isFirstLocation) {
                isFirstLocation = false;
                // true makes setPosition2Center animate to the fix at zoom 18.
                setPosition2Center(baiduMap, location, true);
            } else {
                // false only moves the location dot and leaves the camera where the user put it.
                setPosition2Center(baiduMap, location, false);
            }
        }
    }

    String locationSddr;

    /*****
     * @see 未授权权限提示框
     */
    AlertDialog mPermissionDialog;
    /**
     * Both location permissions are requested together; a denial of either triggers the settings
     * dialog.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Rebuilt on each initPermission call with the permissions not yet granted.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Matched in onRequestPermissionsResult so results of other requests are ignored.
     */
    private final int mRequestCode = 100;//权限请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because every method called below reads injected views.
        x.view().inject(this);
        //动态权限需要这个判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        }
        // The order matters: initRightPopupWindow needs the injected RecyclerView, and initMap
        // sets baiduMap, which the network callbacks later use for markers.
        initView();
        initPopupWindow();//初始化popwindow
        initRightPopupWindow();
        initMap();
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setWhiteTheme();
        titleBarView.setText("办件点导航");
        titleBarView.setRightBtnVisibility(View.VISIBLE);
        // The right title-bar button is the only way to open the drawer, since gestures are locked
        // below.
        titleBarView.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRightSliding();
            }
        });
        // Loading-style tip with no text, reused by getdata, getOrganization and getOrgs.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        // Each tap fetches the category list again and shows it as a single-choice dialog.
        orgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrgs();
            }
        });
        //锁定关闭，禁止手势滑出
        mdrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Keeps the title icon in step when the drawer opens or closes through code, such as the
        // close after a list item is tapped.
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
        // The side drawer takes half the screen width: on a 1080 px wide display it becomes 540
        // px.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) side.getLayoutParams();
        params.width = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
        side.setLayoutParams(params);
    }

    /**
     * Opening reloads the organization list each time; the list fills in when the response
     * arrives, after the drawer is already open.
     */
    private void toggleRightSliding() {
        if (mdrawerLayout.isDrawerOpen(Gravity.END)) {
            titleBarView.setRightBtnResource(R.drawable.icon_more_heng);
            mdrawerLayout.closeDrawer(Gravity.END);
        } else {
            getOrganization();
            titleBarView.setRightBtnResource(R.drawable.icon_more_shu);
            mdrawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view must get the activity's lifecycle calls to resume drawing.
        mapView.onResume();

    }

    ////////////////地图
    @Event(R.id.iv_dingwei)
    private void dingwei(View view) {
        // Jumps back to the last fix at zoom 18 through setCenter; before any fix this is (0, 0).
        setCenter(new LatLng(lat, lon));
    }

    //最下面的popwindow
    private void initPopupWindow() {
        // Inflated without a parent, so the PopupWindow alone decides its size and position.
        contentView = LayoutInflater.from(this).inflate(R.layout.view_boot, null, false);
        layoutContent = contentView.findViewById(R.id.contentlayout);
        gap = contentView.findViewById(R.id.gap);
        btmAddr = contentView.findViewById(R.id.addrname);
        btmDistance = contentView.findViewById(R.id.distance);
        btmLocationSddr = contentView.findViewById(R.id.locationname);
        btmTel = contentView.findViewById(R.id.tel);
        btmContent = contentView.findViewById(R.id.content);
        icondown = contentView.findViewById(R.id.icon_down);
        // Full screen width, with height following the content, so collapsing the detail section
        // shrinks the popup.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches can dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        // Starts collapsed (isHide true): the first tap shows the gap and details and swaps the
        // arrow to point down, the next tap reverses that.
        contentView.findViewById(R.id.hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHide) {
                    isHide = false;
                    icondown.setImageResource(R.drawable.icon_blue_down);
                    gap.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.VISIBLE);
                } else {
                    isHide = true;
                    icondown.setImageResource(R.drawable.icon_blue_up);
                    gap.setVisibility(View.GONE);
                    layoutContent.setVisibility(View.GONE);
                }
            }
        });
        // Opens a two-item sheet; item 0 plans a driving route in the Baidu map app, item 1 hands
        // the target to a second map app by URI.
        contentView.findViewById(R.id.iconnavi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QMUIBottomSheet.BottomListSheetBuilder(OrganizationMapActivity.this)
                        .addItem("百度地图")
                        .addItem("高德地图")
                        .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                            @Override
                            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                if (position == 0) {//百度
                                    dialog.dismiss();
                                    // The route runs from the latest fix to the tapped department.
                                    LatLng startPoint = new LatLng(lat, lon);
                                    LatLng endPoint = despoint;
                                    RouteParaOption option = new RouteParaOption().startPoint(startPoint).endPoint(endPoint);
                                    // openBaiduMapDrivingRoute throws when the app cannot be
                                    // opened, which is turned into an install tip.
                                    try {
                                        BaiduMapRoutePlan.openBaiduMapDrivingRoute(option, OrganizationMapActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        new QMUITipDialog.Builder(OrganizationMapActivity.this)
                                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                                                .setTipWord("请安装百度地图")
                                                .create().show();
                                    }
                                    // Runs after both the success and the failure path, releasing
                                    // the route-plan helper.
                                    BaiduMapRoutePlan.finish(OrganizationMapActivity.this);
                                } else if (position == 1) {//高德
                                    dialog.dismiss();
                                    try {
                                        // The same target as despoint, kept as plain doubles
                                        // because this path builds a URI instead of a LatLng.
                                        double dlat = zdlat;
                                        double dlong = zdlong;
                                        // %s prints each double with Double.toString, so a
                                        // latitude of 30.2 appears as 30.2 in the query.
                                        String uri = String.format("amapuri://route/plan/?dlat=%s&dlon=%s&dname=B&dev=0&t=0", dlat, dlong);
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse(uri));
                                        // Restricting the intent to one package makes
                                        // startActivity throw ActivityNotFoundException when that
                                        // app is absent, which the catch below reports.
                                        intent.setPackage("com.autonavi.minimap");
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        new QMUITipDialog.Builder(OrganizationMapActivity.this)
                                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                                                .setTipWord("请安装高德地图")
                                                .create().show();
                                    }
                                }
                            }
                        }).build().show();
            }
        });
    }

    /**
     * Target latitude and longitude, written by showPopWindow and read only by the second
     * navigation option.
     */
    private double zdlat, zdlong;

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Drawer list adapter: each OrganFunction row shows its channel title; taps are handled in
     * initRightPopupWindow.
     */
    private class MyAdapter extends BaseQuickAdapter<OrganFunction, BaseViewHolder> {

        public MyAdapter(int layoutResId, @Nullable List<OrganFunction> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrganFunction item) {
            helper.setText(R.id.tv_item_text, item.getChannelTitle());
        }
    }

    private void initRightPopupWindow() {
        // Starts over the initially empty list; getOrganization later swaps in server data with
        // setNewData.
        myAdapter = new MyAdapter(R.layout.item_text, organFunctionList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Item spacing is given in dp and converted to pixels, so a 10 dp gap is 30 px on a 3x
        // density screen.
        recyclerView.addItemDecoration(new CustomDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.sp_diliver, CommonFuncUtil.dip2px(this, 10)));
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Queries with the tapped organization's id and the current category, for example
                // id 3 with typeID 0 gives getdata(3, 0); storing jigouID lets a later category
                // pick of 5 call getdata(3, 5).
                getdata(myAdapter.getItem(position).getChannelId(), typeID);
                jigouID = myAdapter.getItem(position).getChannelId();
                // Closing through code fires onDrawerClosed, which resets the title icon.
                mdrawerLayout.closeDrawer(Gravity.END);
            }
        });
    }

    /*****
     * @see 判断是否选中点击marker
     */
    private boolean checked;
    /**
     * The marker currently drawn blue; it is read only while checked is true, and both are set
     * together in the marker listener.
     */
    private Marker premarker = null;

    /**
     * POSTs the organization and category ids, always asking for page 0, and on a non-empty answer
     * replaces every marker on the map.
     */
    private void getdata(int organizationId, int categoryId) {
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "interaction/getOrganizationInfoByID";
        // The ids are sent as strings built by concatenation, so 0 is sent as "0".
        OkHttpUtils
                .post()
                .url(url)
                .addParams("organizationId", organizationId + "")
                .addParams("categoryId", categoryId + "")
                .addParams("pageIndex", "0")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(OrganizationMapActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(OrganizationMapActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 0) {
                                // Reads data.departmentList. A non-zero status goes to
                                // handleError, and so does an answer without data.departmentList
                                // or one that is not JSON, through the catch below.
                                String data = jsonObject.getJSONObject("data").getJSONArray("departmentList").toString();
                                if (!TextUtils.isEmpty(data)) {
                                    // Replaces the previous result; Department must match the JSON
                                    // field names for fastjson to fill it.
                                    departmentList = JSON.parseArray(data, Department.class);
                                    if (departmentList.size() > 0) {
                                        // addPoint clears the map and centres on the first
                                        // department at zoom 18; the zoomTo(15) after it keeps
                                        // that centre and widens the view.
                                        addPoint(departmentList);
                                        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
                                        tipDialog.dismiss();
                                    } else {
                                        tipDialog.dismiss();
                                        // The server's top-level msg is used as the empty-result
                                        // text; optString gives "" when it is missing.
                                        String msg = jsonObject.optString("msg");
                                        nodataDialog = new QMUITipDialog.Builder(OrganizationMapActivity.this)
                                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                                                .setTipWord(msg)
                                                .create();
                                        nodataDialog.show();
                                        // Auto-dismisses the empty-result tip after 1000 ms.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                nodataDialog.dismiss();
                                            }
                                        }, 1000);
                                    }
                                }
                            } else {
                                tipDialog.dismiss();
                                // Non-zero status: the whole response is passed on for shared
                                // error handling.
                                CommonFuncUtil.handleError(OrganizationMapActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipDialog.dismiss();
                            // Reached when the body is not JSON or lacks status, data or
                            // departmentList.
                            CommonFuncUtil.handleError(OrganizationMapActivity.this, e);
                        }
                    }
                });
    }

    /**
     * GETs the organization list for the drawer; a success with data replaces the adapter
     * contents.
     */
    private void getOrganization() {
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "interaction/getOrganizationList";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(OrganizationMapActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(OrganizationMapActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 0) {
                                String data = jsonObject.getJSONObject("data").getJSONArray("organizationFunctionList").toString();
                                if (!TextUtils.isEmpty(data)) {
                                    // The field and the adapter are given the same new list, so
                                    // later getItem calls read the parsed objects.
                                    organFunctionList = JSON.parseArray(data, OrganFunction.class);
                                    myAdapter.setNewData(organFunctionList);
                                }
                                // Dismissed on success whether or not a list was present.
                                tipDialog.dismiss();
                            } else {
                                tipDialog.dismiss();
                                CommonFuncUtil.handleError(OrganizationMapActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipDialog.dismiss();
                            CommonFuncUtil.handleError(OrganizationMapActivity.this, e);
                        }
                    }
                });
    }

    /**
     * GETs department categories and shows them in a checkable dialog; choosing one reloads
     * markers for the current organization.
     */
    private void getOrgs() {
        tipDialog.show();
        String url = GlobalSet.BASE_URL + "interaction/getDepartmentCategory";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        tipDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(OrganizationMapActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(OrganizationMapActivity.this, "网络连接失败");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Dismissed before parsing, so every response path clears the loading tip;
                        // parse errors here are only logged, unlike the other two requests.
                        tipDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 0) {
                                // Here data is an array of categories, unlike the object returned
                                // by the other two calls. A missing or null one gives "", so nothing
                                // is offered.
                                String data = jsonObject.isNull("data") ? "" : jsonObject.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    List<Org> orgList = JSON.parseArray(data, Org.class);
                                    // orgNames[i] comes from orgList.get(i), so the dialog's which
                                    // index maps straight back to the chosen Org.
                                    String[] orgNames = new String[orgList.size()];
                                    for (int i = 0; i < orgList.size(); i++) {
                                        orgNames[i] = orgList.get(i).getValue();
                                    }
                                    new QMUIDialog.CheckableDialogBuilder(OrganizationMapActivity.this)
                                            .addItems(orgNames, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Stored so later drawer picks keep querying this
                                                    // category.
                                                    typeID = orgList.get(which).getId();
                                                    // Uses the last drawer pick, or 0 if none has been
                                                    // made yet.
                                                    getdata(jigouID, orgList.get(which).getId());
                                                    // The label under the map shows the chosen category
                                                    // name.
                                                    bumen.setText(orgList.get(which).getValue());
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                CommonFuncUtil.handleError(OrganizationMapActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills the shared bottom popup from one department, records it as the route target, shows the
     * distance from the last fix and opens the popup at the bottom of the screen.
     */
    private void showPopWindow(Department department) {
        // 利用layoutInflater获得View
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(this).inflate(R.layout.activity_organization_map, null);

        // The popup views are reused, so every text is overwritten here to avoid showing the
        // previous marker's data.
        btmLocationSddr.setText(department.getAddress());
        btmAddr.setText(department.getTitle());
        btmTel.setText(department.getPhoneNumber());
        btmContent.setText(department.getZhaiyao());
        // dt_point holds longitude first, then latitude: "120.5,30.2" becomes LatLng(30.2, 120.5).
        // A value without a comma makes ss[1] throw, and a non-numeric part makes Double.valueOf
        // throw.
        String[] ss = department.getDt_point().split(",");
        despoint = new LatLng(Double.valueOf(ss[1]), Double.valueOf(ss[0]));
        zdlat = Double.valueOf(ss[1]);
        zdlong = Double.valueOf(ss[0]);
        // DistanceUtil returns metres between the target and the last fix.
        Double distance = DistanceUtil.getDistance(despoint, new LatLng(lat, lon));
        // Metres become kilometres rounded half-up to one decimal: 1250 m gives 1.25 and shows
        // 距离1.3km, while 1234 m shows 距离1.2km.
        double distancekm = new BigDecimal(distance / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        btmDistance.setText("距离" + distancekm + "km");
        // 设置在底部
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Replaced on each call; dismissing hides the detail views so the next popup opens short.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                gap.setVisibility(View.GONE);
                layoutContent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes every overlay, then adds one red marker per department carrying that department in
     * its extra bundle; the first department becomes the map centre.
     */
    private void addPoint(List<Department> departmentList) {
        baiduMap.clear();
        for (int i = 0; i < departmentList.size(); i++) {
            // Same "longitude,latitude" order as in showPopWindow, with the same failure on a
            // malformed point.
            String[] ss = departmentList.get(i).getDt_point().split(",");
            LatLng LatLon = new LatLng(Double.valueOf(ss[1]), Double.valueOf(ss[0]));
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point_red);
            MarkerOptions option = new MarkerOptions()
                    .position(LatLon)
                    .icon(bitmapDescriptor);
            Bundle bundle = new Bundle();
            // The marker listener reads this back with the key "department" to fill the popup.
            bundle.putSerializable("department", departmentList.get(i));
            option.extraInfo(bundle);
            baiduMap.addOverlay(option);
            // Only the first point is centred, at zoom 18 through setCenter.
            if (i == 0) {//以第一个点为地图中心
                setCenter(LatLon);
            }
        }
    }

    /*****
     * @see 地图点击监听
     */
    BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // Returning false leaves POI taps to the map's own handling.
            return false;
        }
    };

    /**
     * Keeps at most one marker blue: the previous pick is turned back to red before the tapped
     * marker turns blue.
     */
    private class OnMakerClickLsn implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            //恢复上一个选中的标记
            if (checked) {
                checked = false;
                BitmapDescriptor bitmap = premarker.getIcon();
                bitmap.recycle();
                premarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point_red));
            }
            // A fresh blue icon replaces the tapped marker's current one, which is recycled.
            // Tapping the same marker twice first turns it red above, then blue again here.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point_blue);
            BitmapDescriptor bitmap = marker.getIcon();
            bitmap.recycle();
            marker.setIcon(bitmapDescriptor);
            checked = true;
            premarker = marker;
            // Markers made by addPoint always carry a bundle; the null checks skip the popup for
            // any marker without one.
            Bundle bundle = marker.getExtraInfo();
            if (bundle != null) {
                Department department = (Department) bundle.getSerializable("department");
                if (department != null) {
                    showPopWindow(department);
                }
            }
            return false;
        }
    }

    /**
     * Must run after injection. The marker and map listeners and the location option are set
     * before start() so the first fix is delivered with the intended settings.
     */
    public void initMap() {
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);//禁用俯视手势
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);//是否实时路况
        mapView.showZoomControls(false);//隐藏缩放控件
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myLocationListener);
        initLocation();
        // Must be on for setMyLocationData in setPosition2Center to draw the location dot.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMarkerClickListener(onMakerClickLsn);
        baiduMap.setOnMapClickListener(listener);
        // Starts the periodic fixes that feed MyLocationListener.
        mLocationClient.start();
    }

    /**
     * Builds the location options; bd09ll matches the map's coordinate system so fixes and markers
     * can be plotted together without conversion.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A fix every 5000 ms, so lat, lon and the location dot keep updating while the screen is
        // open.
        option.setScanSpan(5000);
        // Needed for getAddrStr in the listener to return an address.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Collects the permissions not yet granted; if any is missing, the whole permissions array is
     * requested again.
     */
    private void initPermission() {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    //定位后，让定位点的位置显示在中心
    private void setPosition2Center(BaiduMap baiduMap, BDLocation location, Boolean isZoomIn) {
        //获取定位类型、定位误差、方向信息
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                .direction(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        // Updates the location dot on every fix, whether or not the camera moves.
        baiduMap.setMyLocationData(locData);
        // Only the first fix animates the camera to the user's position at zoom 18.
        if (isZoomIn) {//判断是否需要地图缩放
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Moves the camera at once, without animation, to the given point at zoom 18; used for the
     * locate button and for the first marker of a result.
     */
    private void setCenter(LatLng LatLon) {
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(LatLon)
                .zoom(18)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        baiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * Shows the settings dialog when any location permission in this app's request was denied; an
     * empty result array, as when the request is cancelled, shows nothing.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean requestHintFlag = false;
        // Results with another request code are ignored.
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    requestHintFlag = true;
                    break;
                }
            }
        }
        //如果请求权限有拒绝的情况
        if (requestHintFlag) {
            showPermissionDialog();
        }
    }

    /*********
     * @see 跳转到权限设置界面
     */
    private void showPermissionDialog() {
        // Built once and reused, so repeated denials show the same dialog.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();//dialog取消
                            // Opens this app's details page in system settings, where the user can
                            // grant the permissions by hand.
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();//dialog取消
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    /*******
     * @see 取消权限提示框
     */
    private void cancelPermissionDialog() {
        mPermissionDialog.cancel();
    }

    /**
     * Package name for the settings URI in showPermissionDialog.
     */
    String mPackName = "com.kr.police";

    /**
     * Ends location updates and detaches the map listeners after the map view itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the 5000 ms fixes so the listener is no longer called for this screen.
        mLocationClient.stop();
        baiduMap.removeMarkerClickListener(onMakerClickLsn);
        baiduMap.setMyLocationEnabled(false);
        // Dropped so the destroyed view is no longer held by this activity.
        mapView = null;
    }

    /**
     * Asks whether to install the Baidu map app and, on confirm, lets OpenClientUtil take the user
     * to it.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(OrganizationMapActivity.this);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 此方法用于设置屏幕的背景透明度
     * 参数为float类型，取值为0.0f到1.0f,0.0f值为全透明，1.0f为完全不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of this activity's window; for example 0.5f makes the whole window half
        // transparent and 1.0f restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
