/*
 * Shows the particle drawables as a thumbnail grid and saves the tapped one's number under
 * PARTICLE in MY_PREF, which MyWallpaper reads in loadSettings the next time it becomes visible.
 */
package com.prisanex.photobg.tupetemplate;

import android.os.Bundle;
import android.view.View;

/**
 * Particle picker: particle1 .. particleN; a tap stores PARTICLE = position + 1.
 */
public class ChooseParticles extends ThumbnailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showThumbnails(R.string.choose_particles, "particle", 1, R.string.particles_num);
    }

    @Override
    public void OnRecyclerClickItemListener(View v, int position) {
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("PARTICLE", position + 1).apply();
        finish();
    }
}
