/*
 * Base RecyclerView adapter that keeps the rows in the list given at construction and leaves row
 * creation and binding to subclasses. Each bind routes either to a full bind or to the payload
 * update, then, if an ItemClickListener was registered, wires the whole row's click and long click
 * to it. The update methods change that list in place and redraw every row.
 */
package com.valtavia.wxl.musicapp.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.forum.ui.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：子类在 onCreateView 建行、onBindViewHolder 绑定、onUpdateHolder 做带 payload 的局部刷新；
 * 行内控件的点击交给 click，整行点击交给 getListener 登记的 ItemClickListener。
 * updateData / updateDataClear 改的是构造时传入的那个 list。
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    /**
     * The caller's own list, not a copy; getItemCount reads it, so it must not be null.
     */
    protected ArrayList<T> list;
    protected LayoutInflater inflater;
    /**
     * Kept for subclasses to hang on row controls; may be null, as ProBaseAdapter passes.
     */
    protected View.OnClickListener click;
    private ItemClickListener itemClickListener;

    public BaseAdapter(Context context, ArrayList<T> list, View.OnClickListener click) {
        this.context = context;
        this.list = list;
        this.click = click;
        // Built once from the constructor's context so subclasses can inflate rows in
        // onCreateView.
        this.inflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    public abstract void onUpdateHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind through the two-argument onBindViewHolder the
        // subclass provides; anything else is a partial refresh through onUpdateHolder.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onUpdateHolder(holder, position, payloads);
        }
        // Listeners are set on every bind, so registering a listener after rows are shown takes
        // effect as rows are rebound.
        if (itemClickListener != null) {
            // The position is read at click time, not bind time, so it stays right after rows
            // move; it can be RecyclerView.NO_POSITION while a row is being removed.
            holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(holder.getBindingAdapterPosition()));
            holder.itemView.setOnLongClickListener(v -> {
                itemClickListener.onLongClick(holder.getBindingAdapterPosition());
                // Returning true consumes the long press so it does not also fire a click.
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void getListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends after the existing rows, e.g. a list of 10 plus 5 new items shows 15.
     */
    public void updateData(List<T> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void updateDataClear(List<T> data) {
        ArrayList<T> copy = new ArrayList<>(data);   // data may be this adapter's own list
        // Without the copy, clearing when data is this same list would empty data too and leave
        // zero rows.
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
    }
}
