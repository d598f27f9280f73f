/*
 * Adapts parallel lists of promoted apps into rows, loading each icon from its link through the
 * shared Universal Image Loader and passing taps back by adapter position.
 */
package com.prisanex.photobg.tupetemplate.promotion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prisanex.photobg.tupetemplate.R;

import java.util.ArrayList;

/**
 * One row per promoted app: its icon, title and category, from the parser's parallel lists. A tap
 * hands the row's position to the listener.
 */
public class PromoWallRecyclerAdapter extends RecyclerView.Adapter<PromoWallRecyclerAdapter.PromoHolder> {

    /**
     * Implemented by the screen that owns the list; it receives the tapped row's position.
     */
    public interface ListViewClickListener {
        void listViewClickListener(View v, int position);
    }

    private final Context mContext;
    private final ListViewClickListener mListener;
    /**
     * Parallel lists read at the same index; the count comes from mTitles, so the icon and
     * category lists must be at least as long.
     */
    private final ArrayList<String> mTitles, mIconLinks, mCategories;

    public PromoWallRecyclerAdapter(Context context, ListViewClickListener listener, ArrayList<String> titles,
                                    ArrayList<String> iconLinks, ArrayList<String> marketLinks, ArrayList<String> categories) {
        mContext = context;
        mListener = listener;
        // The lists are kept as given, so changes by the caller show only after the adapter is
        // notified.
        mTitles = titles;
        mIconLinks = iconLinks;
        mCategories = categories;
        // The shared loader is configured here only when no screen has done it yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @Override
    public PromoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, since RecyclerView
        // attaches it itself.
        return new PromoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_promo_app, parent, false));
    }

    @Override
    public void onBindViewHolder(PromoHolder holder, int position) {
        // The icon is loaded asynchronously from its link into the recycled view.
        ImageLoader.getInstance().displayImage(mIconLinks.get(position), holder.icon);
        holder.title.setText(mTitles.get(position));
        holder.category.setText(mCategories.get(position));
    }

    @Override
    public int getItemCount() {
        return mTitles.size();
    }

    class PromoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title, category;

        PromoHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.promo_item_icon);
            title = itemView.findViewById(R.id.promo_item_title);
            category = itemView.findViewById(R.id.promo_item_category);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.listViewClickListener(v, getAdapterPosition());
        }
    }
}
