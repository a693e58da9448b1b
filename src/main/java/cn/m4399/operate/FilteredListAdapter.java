/*
 * Adapts a list to an AbsListView, inflating one layout per row and binding it through a holder
 * that is created reflectively from itemClass and must implement ViewInjector.Holder. An optional
 * ItemFilter disables the rows it rejects. The same filter also limits which row checkFirstMatch
 * may check, so call setFilter before checkFirstMatch.
 */
package cn.m4399.operate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public class FilteredListAdapter extends BaseAdapter {
    private final AbsListView listView;
    private final List items;
    private final Class itemClass;
    private final int itemLayoutId;
    private ItemFilter filter;

    public FilteredListAdapter(AbsListView view, List items, Class itemClass, int itemLayoutId) {
        listView = view;
        this.items = items;
        this.itemClass = itemClass;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * Checks only the first item that passes both the current filter and the predicate; if no item
     * matches, nothing is checked.
     */
    public void checkFirstMatch(ItemFilter predicate) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if ((filter == null || filter.test(item)) && predicate.test(item)) {
                listView.setItemChecked(i, true);
                return;
            }
        }
    }

    public void setFilter(ItemFilter filter) {
        this.filter = filter;
    }

    /**
     * Notifying afterwards re-binds the rows, so their views show the new checked state.
     */
    public void checkItem(int position) {
        listView.setItemChecked(position, true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions, not items.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Object holder;
        if (null == view) {
            holder = ReflectUtils.newInstance(itemClass);
            view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutId, viewGroup, false);
            view.setTag(holder);
        } else {
            Object tag = view.getTag();
            // A recycled view whose tag is not this holder type is returned unbound and keeps its
            // old content.
            if (!itemClass.isInstance(tag)) {
                return view;
            }
            holder = itemClass.cast(tag);
        }
        ViewInjector.inject(holder, view);
        ((ViewInjector.Holder) holder).bind(getItem(position));
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // With no filter, every row is enabled.
        return null == filter || filter.test(getItem(position));
    }
}
