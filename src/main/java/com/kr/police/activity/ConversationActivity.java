/*
 * Runs a chat-style question and answer screen. The user's typed question is shown at once and
 * posted to the service/getAnswers endpoint, and each successful reply becomes a Conversation
 * holding a list of LeftMsg items. All entries live in one list, conversationList, which
 * MsgAdapter renders by view type; every callback appends to it and then refreshes the adapter.
 * Reply items with a url or a non-zero id are drawn blue, and tapping one opens a web page,
 * fetches article text through getAnswerText, or jumps to a named service.
 */
package com.kr.police.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kr.police.R;
import com.kr.police.bean.Conversation;
import com.kr.police.util.CommonFuncUtil;
import com.kr.police.util.DateTimeUtil;
import com.kr.police.util.GlobalSet;
import com.kr.police.util.InteractJumpUtil;
import com.kr.police.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_conversation)
public class ConversationActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.conver_recyler)
    private RecyclerView recyclerView;

    @ViewInject(R.id.conver_et)
    private EditText editText;

    /**
     * Single backing list for MsgAdapter; initView, sendMsg and both network callbacks append to
     * it and then hand the same list back to the adapter.
     */
    private List<Conversation> conversationList;

    private MsgAdapter msgAdapter;

    @ViewInject(R.id.conver_send)
    private TextView tvSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before any view access below, since titleBarView and the other
        // injected fields stay null until then.
        x.view().inject(this);
        titleBarView.setWhiteTheme();
        titleBarView.setText("\u667a\u80fd\u95ee\u7b54");
        // Created before initView because initView builds the adapter on this list and appends the
        // greeting to it.
        conversationList = new ArrayList<>();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Lays items out from the top rather than pinning them to the bottom; answers are brought
        // into view by explicit scrollToPosition calls instead.
        manager.setStackFromEnd(false);
        /*设置layoutManager*/
        recyclerView.setLayoutManager(manager);
        msgAdapter = new MsgAdapter(conversationList);
        recyclerView.setAdapter(msgAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 30 pixels above every item, including the first, to space the chat entries
                // apart.
                outRect.top = 30;
            }
        });

        // Seeds the screen with one reply-side entry holding a single LeftMsg, on which only a
        // title and the clickAble flag are set.
        Conversation conversation = new Conversation();
        List<Conversation.LeftMsg> list = new ArrayList<>();
        Conversation.LeftMsg msg = new Conversation.LeftMsg();
        msg.setTitle("\u60a8\u597d");
        msg.setClickAble(1);
        list.add(msg);
        conversation.setTime(DateTimeUtil.getDateEN2());
        conversation.setType(0);
        conversation.setLeftmsgs(list);
        conversationList.add(conversation);
        // setNewData receives the same list object the adapter already holds, which re-applies it
        // and refreshes the RecyclerView.
        msgAdapter.setNewData(conversationList);
    }

    @Event(R.id.conver_send)
    private void sendMsg(View view) {
        String question = editText.getText().toString().trim();
        // The input is read and trimmed before being cleared, so the text sent is the value at the
        // moment of the tap.
        editText.setText("");
        Conversation conversation = new Conversation();
        conversation.setTime(DateTimeUtil.getDateEN2());
        conversation.setMessage(question);
        conversation.setType(1);
        conversationList.add(conversation);
        msgAdapter.setNewData(conversationList);
        String url = GlobalSet.BASE_URL + "service/getAnswers";
        // The question is sent as a form parameter named question; because each answer is appended
        // when its response arrives, several questions can be on screen before their answers, and
        // answers land in arrival order.
        OkHttpUtils.post().url(url)
                .addParams("question", question)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A timeout gets its own toast text, every other failure shares a general
                // network-failure message, and nothing is appended to the list.
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(ConversationActivity.this, "\u8fde\u63a5\u8d85\u65f6");
                }else {
                    CommonFuncUtil.getToast(ConversationActivity.this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status 0 adds an entry; optInt returns 0 when the key is absent, so a
                    // response with no status field is handled the same way, while any other
                    // status adds nothing.
                    if (jsonObject.optInt("status") == 0) {
                        Conversation conversation = new Conversation();
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        // A missing or non-array data field becomes an empty string and leaves the
                        // list empty, so the entry is still added but shows no items.
                        String data = dataArray == null ? "" : dataArray.toString();
                        List<Conversation.LeftMsg> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(data)) {
                            // The array is re-serialized and handed to fastjson, which maps each
                            // element onto a LeftMsg bean by field name.
                            list = JSON.parseArray(data, Conversation.LeftMsg.class);
                        }
                        conversation.setTime(DateTimeUtil.getDateEN2());
                        conversation.setType(0);
                        conversation.setLeftmsgs(list);
                        conversationList.add(conversation);
                        msgAdapter.setNewData(conversationList);
                        // getItemCount() - 1 is the newest entry's index, for example 2 after the
                        // greeting, one question and this answer.
                        recyclerView.scrollToPosition(msgAdapter.getItemCount() - 1);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the user sees no toast and the list is
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Called from the inner click handler for text items: fetches content for the id from
     * article/getContent and appends it as a new reply entry whose single LeftMsg title is the
     * returned data string.
     */
    private void getAnswerText(int id) {
        String url = GlobalSet.BASE_URL + "article/getContent";
        OkHttpUtils.get().url(url)
                .addParams("id", id + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.optInt("status") == 0){
                        // optString yields an empty string when data is missing, so a successful
                        // status without data still appends an entry with an empty title.
                        String content = jsonObject.optString("data");
                        Conversation conversation = new Conversation();
                        List<Conversation.LeftMsg> msgs = new ArrayList<>();
                        Conversation.LeftMsg msg = new Conversation.LeftMsg();
                        msg.setTitle(content);
                        msg.setClickAble(1);
                        msgs.add(msg);
                        conversation.setTime(DateTimeUtil.getDateEN2());
                        conversation.setType(0);
                        conversation.setLeftmsgs(msgs);
                        conversationList.add(conversation);
                        msgAdapter.setNewData(conversationList);
                        recyclerView.scrollToPosition(msgAdapter.getItemCount() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Outer adapter with one row per Conversation; the layout is chosen by the view type each item
     * reports.
     */
    private class MsgAdapter extends BaseMultiItemQuickAdapter<Conversation, BaseViewHolder> {

        public MsgAdapter(List<Conversation> data) {
            super(data);
            // View type 1 uses the left-side layout with a nested list, and type 2 uses the
            // right-side layout with a single text.
            addItemType(1, R.layout.item_conversation_left);
            addItemType(2, R.layout.item_conversation_right);
        }

        @Override
        protected void convert(BaseViewHolder helper, Conversation item) {
            switch (helper.getItemViewType()) {
                case 1:
                    RecyclerView recyclerView = helper.getView(R.id.item_conver_left_msg);
                    // A new inner adapter and layout manager are built on every bind because
                    // recycled holders are reused for different conversations, each with its own
                    // LeftMsg list.
                    LeftMsgAdapter leftMsgAdapter = new LeftMsgAdapter(R.layout.item_text_blue, item.getLeftmsgs());
                    recyclerView.setLayoutManager(new LinearLayoutManager(ConversationActivity.this, LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(leftMsgAdapter);
                    leftMsgAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            // Same test LeftMsgAdapter uses to color text blue: a tap acts only on
                            // an item with a non-empty url or a non-zero id, and other taps do
                            // nothing.
                            if(!TextUtils.isEmpty(((Conversation.LeftMsg)adapter.getData().get(position)).getUrl()) || ((Conversation.LeftMsg)adapter.getData().get(position)).getId() != 0){
                                if(((Conversation.LeftMsg)adapter.getData().get(position)).getType().equals("article")){
                                    int id = ((Conversation.LeftMsg)adapter.getData().get(position)).getId();
                                    // Article items open a page built from the id in
                                    // ServiceInfoWebActivity; for example id 12 gives BASE_URL
                                    // followed by information.html?id=12.
                                    String dataurl = GlobalSet.BASE_URL + "information.html?id=" + id;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", dataurl);
                                    CommonFuncUtil.goNextActivityWithArgs(ConversationActivity.this, ServiceInfoWebActivity.class, bundle, false);
                                }else if(((Conversation.LeftMsg)adapter.getData().get(position)).getType().equals("url")){
                                    // url items pass their own address unchanged to
                                    // InteractionWebActivity.
                                    String url = ((Conversation.LeftMsg)adapter.getData().get(position)).getUrl();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", url);
                                    CommonFuncUtil.goNextActivityWithArgs(ConversationActivity.this, InteractionWebActivity.class, bundle, false);
                                }else if(((Conversation.LeftMsg)adapter.getData().get(position)).getType().equals("text")){
                                    // text items stay on this screen: their content is fetched by
                                    // id and appended to the same conversation list.
                                    getAnswerText(((Conversation.LeftMsg)adapter.getData().get(position)).getId());
                                }else if(((Conversation.LeftMsg)adapter.getData().get(position)).getType().equals("service")){
                                    // service items navigate by their title through
                                    // InteractJumpUtil.
                                    InteractJumpUtil.jumpByName(ConversationActivity.this, ((Conversation.LeftMsg)adapter.getData().get(position)).getTitle());
                                }
                            }
                        }
                    });
                    break;
                case 2:
                    helper.setText(R.id.item_conver_right_msg, item.getMessage());
                    break;
            }
        }
    }

    /**
     * Inner adapter that renders each LeftMsg of one reply as a single text row.
     */
    private class LeftMsgAdapter extends BaseQuickAdapter<Conversation.LeftMsg, BaseViewHolder> {

        public LeftMsgAdapter(int layoutResId, @Nullable List<Conversation.LeftMsg> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Conversation.LeftMsg item) {
            // Titles are parsed as HTML, so markup in the server text shows as formatted text.
            helper.setText(R.id.tv_item_text, Html.fromHtml(item.getTitle()));
            // Rows with neither a url nor a non-zero id are black and the rest are blue, matching
            // the rows the click handler responds to.
            if(TextUtils.isEmpty(item.getUrl()) && item.getId() == 0){
                ((TextView)helper.getView(R.id.tv_item_text)).setTextColor(ConversationActivity.this.getResources().getColor(R.color.black));
            }else {
                ((TextView)helper.getView(R.id.tv_item_text)).setTextColor(ConversationActivity.this.getResources().getColor(R.color.blue));
            }
        }
    }

}
