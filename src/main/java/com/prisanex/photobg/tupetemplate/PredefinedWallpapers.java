package com.prisanex.photobg.tupetemplate;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Ready-made wallpapers predefined1 .. predefinedN; a tap sets the live wallpaper's "type" to the
 * picture's number and opens the live wallpaper preview.
 */
public class PredefinedWallpapers extends ThumbnailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showThumbnails(R.string.predefined, "predefined", 1, R.string.predefined_num);
    }

    @Override
    public void OnRecyclerClickItemListener(View v, int position) {
        getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", String.valueOf(position + 1)).apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, MyWallpaper.class));
        startActivity(intent);
    }
}
