package com.prisanex.photobg.tupetemplate;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wamslib.WAMSActivity;

/**
 * One button for each of Flake's eight directions, its number in the button's tag; a tap stores
 * it as DIRECTION and closes.
 */
public class ParticleMovement extends WAMSActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_movement);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font)));
        ViewGroup directions = findViewById(R.id.linearDirections);
        for (int i = 0; i < directions.getChildCount(); i++) {
            directions.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("DIRECTION", Integer.parseInt((String) v.getTag())).apply();
        finish();
    }
}
