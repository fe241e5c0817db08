/*
 * Binds a list of service entries to grid cells built from item_home_service, showing each entry's
 * name and using its local drawable resource id as the image background. Taps and long presses go
 * to an optional OnRecyclerViewItemListener with the cell view and its layout position. They reach
 * it only for cells bound after the listener is set, because handlers are attached during binding.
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

import java.util.List;

//gridViewAdapter 适配器
public class RecyclerGridViewAdapter extends RecyclerView.Adapter<RecyclerGridViewAdapter.ViewHolder> {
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
    // 创建 LayoutInflater
    private LayoutInflater inf;
    /**
     * The caller's list is kept by reference, not copied; changes to it show once the caller
     * notifies the adapter.
     */
    private List<HomeServ.ServiceList> homeServiceList;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    PoliceApplication mApplication;

    // 构造方法，参数是数据源
    public RecyclerGridViewAdapter(Context context, List<HomeServ.ServiceList> homeServiceList) {
        mContext = context;
        this.homeServiceList = homeServiceList;
        inf = LayoutInflater.from(context);

        if (mApplication == null) {
            // The cast requires the application context to be a PoliceApplication.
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
    public RecyclerGridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = inf.inflate(R.layout.item_home_service, parent, false);
        RecyclerGridViewAdapter.ViewHolder viewHolder = new RecyclerGridViewAdapter.ViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(RecyclerGridViewAdapter.ViewHolder holder, final int position) {
        if (holder == null) return;
        if (mOnRecyclerViewItemListener != null) {
            // Handlers are set again on each bind, replacing any left from the holder's earlier
            // binding.
            itemOnClick(holder);
            itemOnLongClick(holder);
        }


        holder.textView.setText(homeServiceList.get(position).getServiceName());
        // getImg must return a drawable resource id; it is set as the view's background, not its
        // image content.
        holder.imageView.setBackgroundResource(homeServiceList.get(position).getImg());
    }

    /**
     * 获取数量
     */
    @Override
    public int getItemCount() {
        return homeServiceList.size();
    }


    /*****
     * 点击事件和长按监听
     *****/
    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it follows moves made since the
                // cell was bound.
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
                // Returning true consumes the long press, so no click follows it.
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
