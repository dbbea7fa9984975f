/*
 * Feeds a list view with guidance notes, each row showing a heading, a short description and an
 * image loaded from a URL. The adapter keeps the caller's list itself, so updateData appends to
 * that same list and then tells attached views to redraw. getView inflates the row layout only
 * when no recycled row is offered, caches its three child views in a holder stored as the row's
 * tag, and refills them for every position.
 */
package com.cydeza.cydeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.models.GuidanceNoteModel;

import java.util.ArrayList;

/**
 * Adapter class for Guidance Notes List
 */

public class GuidanceNotesAdapter extends BaseAdapter {

    /**
     * Assigned directly from the constructor argument, so appends made by updateData also show up
     * in the caller's list.
     */
    ArrayList<GuidanceNoteModel> guidanceNotes;
    LayoutInflater inflater;

    public GuidanceNotesAdapter(Context context, ArrayList<GuidanceNoteModel> items) {
        this.guidanceNotes = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends rather than replaces, so passing the same models twice shows them twice;
     * notifyDataSetChanged makes the list re-read getCount and rebind visible rows.
     */
    public void updateData(ArrayList<GuidanceNoteModel> models) {
        guidanceNotes.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.guidanceNotes.size();
    }

    @Override
    public Object getItem(int i) {
        return guidanceNotes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an item's id changes if earlier items are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuidanceNoteViewHolder guidanceNoteViewHolder;

        // A null convertView means no row can be recycled, so the layout is inflated and its child
        // lookups done once; later binds reuse the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_blog_feed, parent, false);

            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_blog_title);
            TextView tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_blogDetail);
            ImageView ivArticleImage = (ImageView) convertView
                    .findViewById(R.id.iv_blog_image);


            guidanceNoteViewHolder = new GuidanceNoteViewHolder(ivArticleImage, tvTitle, tvDescription);
            convertView.setTag(guidanceNoteViewHolder);
        } else {

            guidanceNoteViewHolder = (GuidanceNoteViewHolder) convertView.getTag();
        }

        guidanceNoteViewHolder.tvTitle.setText(guidanceNotes.get(position).getHeading());
        guidanceNoteViewHolder.tvDescription.setText(guidanceNotes.get(position).getShortDescription());
        // Image fetching is handed to the application's helper with the target view, so a recycled
        // row is given the new position's URL on every bind.
        CydeZaApplication.loadImageWithPicasso(guidanceNotes.get(position).getImageUrl(), guidanceNoteViewHolder.ivArticleImage);

        return convertView;
    }

    /**
     * Holds the row's child views so rebinding skips findViewById.
     */
    static class GuidanceNoteViewHolder {
        ImageView ivArticleImage;
        TextView tvTitle, tvDescription;

        GuidanceNoteViewHolder(ImageView ivArticleImage, TextView tvTitle, TextView tvDescription) {
            this.ivArticleImage = ivArticleImage;
            this.tvDescription = tvDescription;
            this.tvTitle = tvTitle;
        }

    }
}
