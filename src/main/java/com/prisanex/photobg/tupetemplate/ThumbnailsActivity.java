package com.prisanex.photobg.tupetemplate;

import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prisanex.photobg.tupetemplate.adapter.ThumbnailsAdapter;
import com.prisanex.photobg.tupetemplate.interfaces.RecyclerClickListener;
import com.wamslib.WAMSActivity;

/**
 * A screen that shows a grid of drawable thumbnails under a header; subclasses act on a tap.
 */
public abstract class ThumbnailsActivity extends WAMSActivity implements RecyclerClickListener {

    /** Shows drawables prefix + first .. in a two-column grid; countId names their number. */
    protected void showThumbnails(int headerId, String prefix, int first, int countId) {
        setContentView(R.layout.activity_thumbnails);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(headerId);
        txtHeader.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font)));
        RecyclerView recycler = findViewById(R.id.recyclerThumbnails);
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        int count = Integer.parseInt(getString(countId)) + 1 - first;
        recycler.setAdapter(new ThumbnailsAdapter(this, prefix, first, count, this));
    }

    @Override
    public void OnRecyclerLongClickItemListener(View v, int position) {

    }
}
