/*
 * Stand-in backend: the police interaction area (interaction/*): the tab's overview (organisations,
 * the latest wanted and lost-and-found notices, whose channels' articles are the services area's,
 * and the government services), the leadership profile, and the organisations' offices on the map
 * with the categories that filter them.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Interact {
    static void register(final Backend b) {
        b.on("interaction/getPoliceInteraction", call -> {
            JSONObject interaction = b.db.getJSONObject("interaction");
            JSONObject data = new JSONObject();
            data.put("organizationFunctionList", b.table("organizations"));
            data.put("wantedAssistId", interaction.getIntValue("wantedAssistId"));
            data.put("wantedAssistInfoList", latest(b, interaction.getIntValue("wantedAssistId"), 5));
            data.put("lostFoundId", interaction.getIntValue("lostFoundId"));
            data.put("lostFoundInfoList", latest(b, interaction.getIntValue("lostFoundId"), 2));
            List<Object> services = new ArrayList<>();
            for (Object code : interaction.getJSONArray("governmentServices")) {
                for (Object category : b.table("services")) {
                    for (JSONObject service : Services.services(b, (JSONObject) category)) {
                        if (code.equals(service.getString("serviceCode"))) {
                            services.add(service);
                        }
                    }
                }
            }
            data.put("governmentServiceList", services);
            return data;
        });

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

    /** The first articles of a channel. */
    private static List<Object> latest(Backend b, int channelId, int count) {
        List<Object> rows = new ArrayList<>();
        for (Object o : b.table("articles")) {
            if (rows.size() < count && ((JSONObject) o).getIntValue("channelId") == channelId) {
                rows.add(o);
            }
        }
        return rows;
    }
}
