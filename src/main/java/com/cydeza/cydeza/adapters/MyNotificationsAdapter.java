/*
 * Lists notifications in a list view, each row showing a title, a description and a created-date
 * string from a FeedInformation model. The caller's list is used directly and is never changed
 * here. getView inflates the row layout only when no recycled row is offered, stores the three
 * text views in a holder on the row's tag, and refills them from the model on every bind.
 */
package com.cydeza.cydeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydeza.cydeza.R;
import com.cydeza.cydeza.models.FeedInformation;

import java.util.List;

public class MyNotificationsAdapter extends BaseAdapter {

    List<FeedInformation> notifications;
    LayoutInflater inflater;

    public MyNotificationsAdapter(Context context, List<FeedInformation> notifications) {
        this.notifications = notifications;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The model is fetched before the recycle check because both branches end by binding the
        // same fields.
        FeedInformation feedInformation = (FeedInformation) getItem(position);
        NotificationViewHolder notificationViewHolder;

        // Without a recycled row the layout is inflated and its text views looked up once; the
        // holder saves those lookups on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notification_feed, parent, false);

            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_notification_title);
            TextView tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_notification_description);
            TextView tvPublishedDate = (TextView) convertView
                    .findViewById(R.id.tv_notification_date);

            notificationViewHolder = new NotificationViewHolder(tvTitle, tvDescription, tvPublishedDate);
            convertView.setTag(notificationViewHolder);
        } else {

            notificationViewHolder = (NotificationViewHolder) convertView.getTag();
        }

        notificationViewHolder.tvTitle.setText(feedInformation.getTitle());
        notificationViewHolder.tvDescription.setText(feedInformation.getDescription());
        // The date is shown as the model's ready-made string, so any formatting happens in
        // FeedInformation.
        notificationViewHolder.tvPublishedDate.setText(feedInformation.getCreatedDateString());

        return convertView;
    }

    /**
     * Caches the row's three text views so rebinding skips findViewById.
     */
    static class NotificationViewHolder {
        TextView tvTitle, tvDescription, tvPublishedDate;

        NotificationViewHolder(TextView tvTitle, TextView tvDescription, TextView tvPublishedDate) {
            this.tvDescription = tvDescription;
            this.tvTitle = tvTitle;
            this.tvPublishedDate = tvPublishedDate;
        }
    }
}
