/*
 * Binds a fixed count of drawable thumbnails, each looked up by name at bind time, and reports
 * taps by adapter position so each screen applies its own numbering.
 */
package com.prisanex.photobg.tupetemplate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisanex.photobg.tupetemplate.R;
import com.prisanex.photobg.tupetemplate.interfaces.RecyclerClickListener;

/**
 * Grid of thumbnails of the drawables prefix + first .. prefix + (first + count - 1); a tap hands
 * the adapter position to the listener.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailHolder> {

    private final Context mContext;
    private final String mPrefix;
    /**
     * mFirst is the number of the drawable at position 0; mCount is the item count, computed by
     * the caller.
     */
    private final int mFirst, mCount;
    private final RecyclerClickListener mRecyclerClickListener;

    public ThumbnailsAdapter(Context context, String prefix, int first, int count, RecyclerClickListener listener) {
        mContext = context;
        mPrefix = prefix;
        mFirst = first;
        mCount = count;
        mRecyclerClickListener = listener;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        // The name is prefix plus position + mFirst: "bg" from 0 shows bg2 at position 2,
        // "particle" from 1 shows particle3.
        holder.mImageView.setImageResource(mContext.getResources().getIdentifier(
                mPrefix + (position + mFirst), "drawable", mContext.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;

        ThumbnailHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be an ImageView, or this cast throws.
            mImageView = (ImageView) itemView;
            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the position, not the drawable number; e.g. ChooseParticles stores position +
            // 1.
            mRecyclerClickListener.OnRecyclerClickItemListener(v, getAdapterPosition());
        }
    }
}
