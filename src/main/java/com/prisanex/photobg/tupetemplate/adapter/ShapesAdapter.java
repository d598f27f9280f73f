/*
 * Shows a fixed number of shape images in a list, checks the row at lastPos, and reports taps to a
 * RecyclerClickListener. The item count comes from a string resource, and the starting selection
 * comes from the 1-based integer stored under "MK" in the "MY_PREF" preferences, turned into the
 * 0-based lastPos. Each bind looks up a drawable by a name built from the 1-based position and
 * loads it through the shared ImageLoader that the constructor configures. A tap first calls the
 * listener, then moves lastPos and redraws the old and new rows.
 */
package com.prisanex.photobg.tupetemplate.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prisanex.photobg.tupetemplate.R;
import com.prisanex.photobg.tupetemplate.interfaces.RecyclerClickListener;

public class ShapesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * lastPos is the 0-based index of the checked row. For example, a stored MK of 3 gives 2, the
     * third row, and a missing key falls back to 1, giving row 0.
     */
    private int lastPos = 0, shapesNum;
    private ImageLoader imageLoader;
    private RecyclerClickListener mRecyclerClickListener;
    private Context mContext;

    public ShapesAdapter(Context context, RecyclerClickListener listener) {
        mContext = context;
        mRecyclerClickListener = listener;
        initImageLoader();
        // The resource must hold a plain integer or parseInt throws NumberFormatException; its
        // value is what getItemCount returns.
        shapesNum = Integer.parseInt(mContext.getString(R.string.shapes_num));
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        int saved = sharedPreferences.getInt("MK", 1);
        lastPos = saved - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shapes, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Resources resources = mContext.getResources();
        // Position 0 maps to the drawable named shape_1 and position 4 to shape_5; getIdentifier
        // returns 0 when no such drawable exists.
        String uri = "drawable://" + resources.getIdentifier("shape_" + (position + 1), "drawable", mContext.getPackageName());
        imageLoader.displayImage(uri, myViewHolder.mImageView);
        // Check state is set on every bind because holders are recycled and would otherwise keep
        // the previous row's state.
        boolean selected = (lastPos == position);
        myViewHolder.mCheckBox.setChecked(selected);
    }

    @Override
    public int getItemCount() {
        return shapesNum;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;
        RelativeLayout mRelativeLayout;
        CheckBox mCheckBox;

        MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imgShapesItem);
            mRelativeLayout = itemView.findViewById(R.id.relativeItemShapes);
            mRelativeLayout.setOnClickListener(this);
            mCheckBox = itemView.findViewById(R.id.cbxShapesItem);
            // Taps go to the row layout instead; the checkbox only reflects lastPos.
            mCheckBox.setClickable(false);
        }

        @Override
        public void onClick(View v) {
            mRecyclerClickListener.OnRecyclerClickItemListener(mRelativeLayout, getAdapterPosition());
            // Notifying both the old and the new position unchecks the previous row; tapping the
            // already-selected row notifies the same position twice.
            int tmp = lastPos;
            lastPos = getAdapterPosition();
            notifyItemChanged(lastPos);
            notifyItemChanged(tmp);
        }
    }

    /**
     * Configures the process-wide ImageLoader singleton: RGB_565 bitmaps use two bytes per pixel
     * and carry no alpha, and EXACTLY_STRETCHED scales images to the target view's size.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

}
