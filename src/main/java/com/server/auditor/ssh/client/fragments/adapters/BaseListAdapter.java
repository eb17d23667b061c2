/*
 * List adapter that holds items in its own list and builds card rows from the spinner_card_item
 * layout. getView inflates a row only when the recycled view is missing or has no tag, then lets
 * getViewHolder bind the item and store the returned holder back as the tag. Subclasses fill in
 * the holder by overriding getViewHolder and can supply stable ids through getItemKey.
 */
package com.server.auditor.ssh.client.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.holders.BaseCardViewHolder;
import com.server.auditor.ssh.client.models.holders.CardViewHolder;
import com.server.auditor.ssh.client.models.holders.SpinnerCardViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {

    private List<T> items = new ArrayList<>();
    protected final LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.spinner_card_item, parent, false);
        BaseCardViewHolder viewHolder = new SpinnerCardViewHolder();

        viewHolder.header = (TextView) view.findViewById(R.id.header_text);
        viewHolder.footer = (TextView) view.findViewById(R.id.footer_text);
        viewHolder.additionalInfo = (TextView) view.findViewById(R.id.additional_clickable_info);
        viewHolder.icon = (ImageView) view.findViewById(R.id.icon_image);
        view.setTag(viewHolder);

        return view;
    }

    protected CardViewHolder getViewHolder(int position, View convertView) {
       return (CardViewHolder) convertView.getTag();
    }

    /**
     * Copies the given items into the internal list, so later changes to the caller's list are not
     * seen; this method does not call notifyDataSetChanged, and a null list throws from addAll.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItemKey(items.get(position));
    }

    /**
     * Every row gets id 0 unless a subclass overrides this, so ids are not distinct by default.
     */
    protected long getItemKey(T t) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a tag cannot provide a holder, so it is replaced by a fresh one.
        if (convertView == null || convertView.getTag() == null)
            convertView = createView(inflater, parent);

        // Storing the returned holder lets a subclass swap in a different holder object for the
        // row.
        convertView.setTag(getViewHolder(position, convertView));
        return convertView;
    }
}
