/*
 * Binds a list of home service entries to grid cells built from item_home_service. Each cell shows
 * the service name in the status_done color and an image fetched by xUtils from BASE_IMG_URL plus
 * the entry's picture path. Taps and long presses are forwarded to an optional
 * OnRecyclerViewItemListener with the cell view and its current layout position. The listener must
 * be set before cells are bound, because onBindViewHolder attaches the click handlers only when
 * one is present.
 */
package com.kr.police.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr.police.PoliceApplication;
import com.kr.police.R;
import com.kr.police.bean.HomeServ;
import com.kr.police.util.GlobalSet;

import java.util.List;

import org.xutils.x;

//gridViewAdapter 适配器
public class  HomeServiceRecyclerGridViewAdapter extends RecyclerView.Adapter<HomeServiceRecyclerGridViewAdapter.ViewHolder> {
    /***
     * 声明接口
     *
     */
    public interface OnRecyclerViewItemListener {
        /*单击时的接口*/
        void onItemClickListener(View view, int position);

        /*长按时的接口*/
        void onItemLongClickListener(View view, int position);
    }

    /**
     * 添加一个成员变量
     */
    private boolean isCompleteFill = false;
    private Context mContext;
    private LayoutInflater inf;
    /**
     * The caller's list is kept by reference, not copied; changes to it show once the caller
     * notifies the adapter.
     */
    private List<HomeServ.ServiceList> homeServiceList;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    private PoliceApplication mApplication;

    // 构造方法，参数是数据源
    public HomeServiceRecyclerGridViewAdapter(Context context, List<HomeServ.ServiceList> homeServiceList) {
        mContext = context;
        this.homeServiceList = homeServiceList;
        inf = LayoutInflater.from(context);
        //自定义的application
        if (mApplication == null) {
            // The application context must be a PoliceApplication for this cast to succeed; its
            // imageOptions are used for every image load.
            mApplication = (PoliceApplication) context.getApplicationContext();
        }

    }

    /*****
     * 设置接口的方法
     * @param onRecyclerViewItemListener
     *****/
    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener) {
        this.mOnRecyclerViewItemListener = onRecyclerViewItemListener;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public HomeServiceRecyclerGridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = inf.inflate(R.layout.item_home_service, parent, false);
        HomeServiceRecyclerGridViewAdapter.ViewHolder viewHolder = new HomeServiceRecyclerGridViewAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(HomeServiceRecyclerGridViewAdapter.ViewHolder holder, final int position) {

        if (holder == null) return;
        // 通过接口回调绑定点击和长按监听
        if (mOnRecyclerViewItemListener != null) {
            // Handlers are set again on each bind, replacing any left from the holder's earlier
            // use.
            itemOnClick(holder);
            itemOnLongClick(holder);
        }

        holder.textView.setText(homeServiceList.get(position).getServiceName());
        holder.textView.setTextColor(mContext.getResources().getColor(R.color.status_done));

        // The picture path is always appended to BASE_IMG_URL, with no check for an absolute URL.
        x.image().bind(holder.imageView,GlobalSet.BASE_IMG_URL + homeServiceList.get(position).getServicePic(),
                mApplication.imageOptions);

    }

    /**
     * 获取数量
     */
    @Override
    public int getItemCount() {
        return homeServiceList.size();
    }

    /**
     * 获取某个位置的数据
     */
    public HomeServ.ServiceList getItem(int position) {
        // The index must be in 0 to getItemCount() - 1; the list's get throws otherwise.
        return homeServiceList.get(position);
    }


    /*****
     * 点击事件和长按监听
     *****/
    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so it reflects
                // moves made since the cell was bound.
                int layoutPosition = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onItemClickListener(holder.itemView, layoutPosition);
            }
        });
    }

    private void itemOnLongClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int layoutPosition = holder.getLayoutPosition();
                /*当长按对应的事件触发的时候，回调接口中的长按时间的方法*/
                mOnRecyclerViewItemListener.onItemLongClickListener(holder.itemView, layoutPosition);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    /**
     * 重写RecyclerView.ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView ;
        ImageView imageView ;


        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View view) {
            super(view);
            textView=view.findViewById(R.id.item_home_service_text);
            imageView=view.findViewById(R.id.item_home_service_img);
        }
    }

}
