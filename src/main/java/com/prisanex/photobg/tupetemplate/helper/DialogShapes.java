/*
 * Shows the shapes grid in two columns inside a non-cancelable, title-less dialog and closes
 * itself on a tap or on back. The outcome is left in the static fields itemPos and backPressed for
 * whoever reads them after dismissal.
 */
package com.prisanex.photobg.tupetemplate.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.prisanex.photobg.tupetemplate.R;
import com.prisanex.photobg.tupetemplate.adapter.ShapesAdapter;
import com.prisanex.photobg.tupetemplate.interfaces.RecyclerClickListener;

public class DialogShapes extends Dialog implements RecyclerClickListener {

    private Context mContext;
    /**
     * Static, so shared by every instance. itemPos is 1-based, so tapping grid position 0 stores
     * 1, matching drawable shape_1.
     */
    public static int itemPos = 0;
    public static boolean backPressed = false;

    public DialogShapes(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shapes);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);
        RecyclerView mRecycler = findViewById(R.id.recyclerShapes);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        ShapesAdapter shapesAdapter = new ShapesAdapter(mContext, this);
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecycler.setAdapter(shapesAdapter);
    }

    @Override
    public void onBackPressed() {
        // Since the dialog is not cancelable, the base back handling does not close it, so dismiss
        // is called explicitly.
        super.onBackPressed();
        backPressed = true;
        dismiss();
    }

    @Override
    public void OnRecyclerClickItemListener(View v, int position) {
        // Cleared so that a back press from an earlier showing is not reported along with this
        // selection.
        backPressed = false;
        itemPos = position+1;
        dismiss();
    }

    @Override
    public void OnRecyclerLongClickItemListener(View v, int position) {

    }

}
