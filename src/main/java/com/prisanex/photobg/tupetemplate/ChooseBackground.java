package com.prisanex.photobg.tupetemplate;

import android.os.Bundle;
import android.view.View;

/**
 * Background picker: bg0 (the photo alone) .. bgN; a tap stores BG = position + 1.
 */
public class ChooseBackground extends ThumbnailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showThumbnails(R.string.choose_background, "bg", 0, R.string.backgrounds_num);
    }

    @Override
    public void OnRecyclerClickItemListener(View v, int position) {
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("BG", position + 1).apply();
        finish();
    }
}
