/*
 * Acts as a generic RecyclerView adapter in which each BaseAdapterItem creates its own holder and
 * binds itself. View types are assigned lazily per item class. The first item of each class seen
 * in getItemViewType becomes that class's prototype, and its index in viewTypes is the type
 * number. onCreateViewHolder then asks that prototype to create the holder.
 */
package com.solranor.dic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solranor.dic.adapter.BaseAdapterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemAdapter extends RecyclerView.Adapter {

    private List<BaseAdapterItem> items;

    private List<BaseAdapterItem> viewTypes = new ArrayList<>();
    private Map<String, Integer> viewTypeIndex = new HashMap<>();

    private final Context context;

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<BaseAdapterItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, items of classes [A, B, A] give types 0, 1, 0. The mapping survives
        // setItems, so type numbers stay stable.
        String className = items.get(position).getClass().getName();
        if (!viewTypeIndex.containsKey(className)) {
            viewTypes.add(items.get(position));
            viewTypeIndex.put(className, viewTypes.size() - 1);
        }
        return viewTypeIndex.get(className);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewTypes.get(viewType).createViewHolder(context, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

}
