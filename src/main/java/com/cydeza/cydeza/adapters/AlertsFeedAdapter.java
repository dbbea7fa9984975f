/*
 * Turns a list of ChannelItem alerts into rows that show a title and a description. Inflated rows
 * are reused through a holder stored as the view tag. The adapter keeps the list passed to its
 * constructor by reference, so updateData appends to the caller's own list and then asks the list
 * view to redraw. Taps on a title are not handled here; the row position is passed to the
 * AlertFeedsInterface given at construction.
 */
package com.cydeza.cydeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydeza.cydeza.R;
import com.cydeza.cydeza.alertsmodels.ChannelItem;

import java.util.List;

public class AlertsFeedAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ChannelItem> mAlstAlerts;

    private AlertFeedsInterface alertFeedsInterface;

    public AlertsFeedAdapter(Context context, AlertFeedsInterface alertFeedsInterface, List<ChannelItem> articles) {
        this.mAlstAlerts = articles;
        inflater = LayoutInflater.from(context);
        this.alertFeedsInterface = alertFeedsInterface;
    }

    /**
     * Appends rather than replaces, so passing a batch that is already shown displays each of its
     * items twice.
     */
    public void updateData(List<ChannelItem> data) {
        this.mAlstAlerts.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAlstAlerts.size();
    }

    @Override
    public Object getItem(int pos) {
        return mAlstAlerts.get(pos);

    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ChannelItem articleObject = (ChannelItem) (getItem(position));
        AlertViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_alert_feed,parent, false);
            TextView tvTitle = (TextView)view.findViewById(R.id.tv_alert_title);
            TextView tvDescription = (TextView)view.findViewById(R.id.tv_alert_description);
            holder = new AlertViewHolder(tvTitle,tvDescription);
            view.setTag(holder);
        } else {
            holder = (AlertViewHolder) view.getTag();
        }

        // Each run of eight underscores in the text is shown as one percent sign, e.g. "50________
        // off" becomes "50% off".
        holder.tvTitle.setText(articleObject.getTitle().replace("________", "%"));
        holder.tvDescription.setText(articleObject.getDescription().replace("________", "%"));
        // A new listener is set on every bind, so a recycled row reports the position it shows
        // now, not the one it was first built for.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertFeedsInterface.onTitleClick(position);
            }
        });
        return view;
    }

    static class AlertViewHolder {
        TextView tvTitle;
        TextView tvDescription;

        AlertViewHolder(TextView tvTitle, TextView tvDescription) {
            this.tvDescription = tvDescription;
            this.tvTitle = tvTitle;

        }
    }

    /**
     * Receives the adapter position of the tapped title.
     */
    public interface AlertFeedsInterface {
        void onTitleClick(int position);
    }

}
