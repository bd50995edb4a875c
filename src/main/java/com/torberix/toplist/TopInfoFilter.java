/*
 * Filters the TopInfoAdapter's list by a keyword. performFiltering builds a match list from the
 * adapter's full backData, and publishResults puts that list into the adapter's displayed lists
 * and notifies the view. An entry matches when its name or its site index contains the keyword. An
 * empty keyword gives back backData as it is.
 */
package com.torberix.toplist;

import android.text.TextUtils;
import android.widget.Filter;

import com.torberix.util.Logger;

import java.util.ArrayList;

class TopInfoFilter extends Filter {

    TopInfoFilter(final TopInfoAdapter adapter) {
        this.adapter = adapter;
    }
    final TopInfoAdapter adapter;

    // 定义过滤规则
    @Override
    protected FilterResults performFiltering(final CharSequence constraint)
    {
        // constraint为用户输入的关键字，原始数据为backData
        FilterResults results = new FilterResults();
        ArrayList contactFilters = new ArrayList();
        // 当过滤的关键字为空的时候，我们则显示所有的数据
        if (TextUtils.isEmpty(constraint))
        {
            Logger.debug("过滤的关键字为空的时候");
            // An empty or null keyword returns the backData list object itself rather than a new
            // list, so after publishing, lists and backData are the same list.
            contactFilters = (ArrayList) adapter.backData;
        }
        else // 否则把符合条件的数据对象添加到集合中
        {
            for (TopList o : (ArrayList<TopList>) adapter.backData)
            {
                // Matching is a case-sensitive substring test: with the keyword ab, the name xaby
                // matches and XAB does not.
                if (o.getName().contains(constraint) || (o.getSiteindex().contains(constraint)))
                {
                Logger.debug("performFiltering:" + o.getName());
                contactFilters.add(o);
                }
            }
        }

        results.values = contactFilters;
        results.count = contactFilters.size();

        return results;
    }

    // 更新视图
    @Override
    protected void publishResults(final CharSequence constraint, final FilterResults results)
    {
        // The displayed list is replaced even when nothing matched, so an empty result leaves the
        // view empty.
        adapter.lists = (ArrayList) results.values;

        if (results.count > 0)
        {
	        adapter.notifyDataSetChanged();
	        Logger.debug("publishResults:notifyDataSetChanged");
        }
        else
        {
	        // With no matches, the adapter is invalidated first and then also notified as changed.
	        adapter.notifyDataSetInvalidated();
	        adapter.notifyDataSetChanged();
	        Logger.debug("publishResults:notifyDataSetInvalidated");
        }
    }

}
