/*
 * Sends a service to a screen by trying three options in order, and can first look a service up on
 * the server by its name. jump tries the fixed serviceCode table first, then a non-empty
 * serviceUrl for the web screen, and otherwise opens the guide list for that code and name.
 * jumpByName posts the plain-text name as the keywords. On a status-0 reply it takes the first
 * listed service whose name matches exactly and passes it to jump. Every branch starts the next
 * screen through CommonFuncUtil with false as the last argument.
 */
package com.kr.police.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.kr.police.activity.AdviceActivity;
import com.kr.police.activity.CallPoliceActivity;
import com.kr.police.activity.ConsultActivity;
import com.kr.police.activity.ConversationActivity;
import com.kr.police.activity.ForeignerIndexActivity;
import com.kr.police.activity.InvestigateActivity;
import com.kr.police.activity.PrisonAppointReadActivity;
import com.kr.police.activity.ServiceInfoWebActivity;
import com.kr.police.activity.ServiceListAvtivity;
import com.kr.police.activity.StudyActivity;
import com.kr.police.activity.TrafficGuideMapActivity;
import com.kr.police.activity.TrafficRealTimeMapActivity;
import com.kr.police.bean.HomeServ;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Opens the screen of a service: its own entry screen when its serviceCode has one, else its page
 * when it carries a serviceUrl, else the list of its guides.
 */
public class InteractJumpUtil {
    /**
     * Filled once in the static block below and only read after that. A code that is not in the
     * table falls through to the URL or list branch.
     */
    private static final Map<String, Class<?>> SCREENS = new HashMap<>();

    static {
        SCREENS.put("35", CallPoliceActivity.class);
        SCREENS.put("112", PrisonAppointReadActivity.class);
        SCREENS.put("114", ConsultActivity.class);
        SCREENS.put("115", AdviceActivity.class);
        SCREENS.put("201", StudyActivity.class);
        SCREENS.put("202", ForeignerIndexActivity.class);
        SCREENS.put("203", TrafficGuideMapActivity.class);
        SCREENS.put("204", TrafficRealTimeMapActivity.class);
        SCREENS.put("205", ConversationActivity.class);
        SCREENS.put("206", InvestigateActivity.class);
    }

    public static void jump(Activity activity, HomeServ.ServiceList service) {
        // A code found in the table wins even when the service also carries a serviceUrl. The
        // bundle is only filled and passed on the two fallback branches.
        Class<?> screen = SCREENS.get(service.getServiceCode());
        Bundle bundle = new Bundle();
        if (screen != null) {
            CommonFuncUtil.goNextActivityWithNoArgs(activity, screen, false);
        } else if (!TextUtils.isEmpty(service.getServiceUrl())) {
            bundle.putString("url", service.getServiceUrl());
            CommonFuncUtil.goNextActivityWithArgs(activity, ServiceInfoWebActivity.class, bundle, false);
        } else {
            bundle.putString("serviceCode", service.getServiceCode());
            bundle.putString("serviceName", service.getServiceName());
            CommonFuncUtil.goNextActivityWithArgs(activity, ServiceListAvtivity.class, bundle, false);
        }
    }

    /**
     * Finds the service of that name (which may carry HTML) among the services and opens it.
     */
    public static void jumpByName(final Activity activity, String name) {
        // Html.fromHtml drops tags and decodes entities, so "<b>Visa</b> " becomes "Visa". That
        // text is both the search keyword and the exact string the replies are matched against.
        final String serviceName = Html.fromHtml(name).toString().trim();
        OkHttpUtils.post().url(GlobalSet.BASE_URL + "search/searchServiceByKeywords")
                .addParams("keywords", serviceName)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                CommonFuncUtil.handleError(activity, e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-zero status counts as a server-side failure, and the whole reply
                    // object is handed to handleError.
                    if (jsonObject.getInt("status") != 0) {
                        CommonFuncUtil.handleError(activity, jsonObject);
                        return;
                    }
                    // The array is turned back into text so that fastjson can bind each element to
                    // a ServiceList bean.
                    String list = jsonObject.getJSONObject("data").getJSONArray("dataList").toString();
                    for (HomeServ.ServiceList service : JSON.parseArray(list, HomeServ.ServiceList.class)) {
                        // The match is exact and case-sensitive. If no listed service matches, the
                        // loop ends without opening anything or showing a message.
                        if (serviceName.equals(service.getServiceName())) {
                            jump(activity, service);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply, or one missing status, data or dataList, is only logged,
                    // and no screen opens.
                    e.printStackTrace();
                }
            }
        });
    }
}
