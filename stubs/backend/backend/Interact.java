/*
 * Stand-in backend: the police interaction area (interaction/*): the leadership profile, the
 * organisations, and their offices on the map with the categories that filter them.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Interact {
    static void register(final Backend b) {
        b.on("interaction/getLeadershipProfile", call -> b.db.getJSONObject("leadership"));

        b.on("interaction/getOrganizationList", call -> {
            JSONObject data = new JSONObject();
            data.put("organizationFunctionList", b.table("organizations"));
            return data;
        });

        b.on("interaction/getDepartmentCategory", call -> b.table("departmentCategories"));

        // Offices of one organisation in one category; 0 stands for any.
        b.on("interaction/getOrganizationInfoByID", call -> {
            int organization = call.intParam("organizationId", 0);
            int category = call.intParam("categoryId", 0);
            List<Object> rows = new ArrayList<>();
            for (Object o : b.table("departments")) {
                JSONObject row = (JSONObject) o;
                if ((organization == 0 || row.getIntValue("organizationId") == organization)
                        && (category == 0 || row.getIntValue("categoryId") == category)) {
                    rows.add(row);
                }
            }
            JSONObject data = new JSONObject();
            data.put("departmentList", rows);
            return rows.isEmpty() ? new Backend.Reply("暂无办件点", data) : data;
        });
    }
}
