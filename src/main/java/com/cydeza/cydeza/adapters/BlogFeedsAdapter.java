/*
 * Shows HomeTip items as rows with an image, a title taken from ShortSummary and body text taken
 * from Content. Inflated rows are reused through a holder kept in the view tag. Each image is
 * loaded into its row by CydeZaApplication.loadImageWithPicasso. The list given to the constructor
 * is kept by reference, so updateData also grows the caller's list.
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
import com.cydeza.cydeza.models.HomeTip;

import java.util.ArrayList;

public class BlogFeedsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<HomeTip> articles;

    public BlogFeedsAdapter(Context context, ArrayList<HomeTip> articles) {
        this.articles = articles;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the current items rather than replacing them, then triggers a redraw; passing a
     * batch that is already shown duplicates it.
     */
    public void updateData(ArrayList<HomeTip> data) {
        this.articles.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int pos) {
        return articles.get(pos);

    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {

        BlogViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_blog_feed, parent, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_blog_title);
            TextView tvBlogDetail = (TextView) view.findViewById(R.id.tv_blogDetail);
            ImageView ivArticleImage = (ImageView) view.findViewById(R.id.iv_blog_image);
            holder = new BlogViewHolder(ivArticleImage, tvTitle, tvBlogDetail);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups on
            // later binds.
            view.setTag(holder);
        } else {
            holder = (BlogViewHolder) view.getTag();
        }

        // All three fields are set on every bind, so a recycled row keeps nothing from the item it
        // showed before.
        holder.tvTitle.setText(articles.get(pos).ShortSummary);
        holder.tvDescription.setText(articles.get(pos).Content);
        CydeZaApplication.loadImageWithPicasso(articles.get(pos).ImageURL, holder.ivArticleImage);
        return view;
    }

    static class BlogViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        ImageView ivArticleImage;

        BlogViewHolder(ImageView ivArticleImage, TextView tvTitle, TextView tvDescription) {
            this.ivArticleImage = ivArticleImage;
            this.tvDescription = tvDescription;
            this.tvTitle = tvTitle;
        }
    }

}
