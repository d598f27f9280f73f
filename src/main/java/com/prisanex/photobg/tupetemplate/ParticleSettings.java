package com.prisanex.photobg.tupetemplate;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wamslib.WAMSActivity;

/**
 * Particle speed and size (seek bars) and drop density (20, 40 or 60 flakes, each radio button's
 * tag), stored as SPEED, SIZE and DENSITY as soon as they change.
 */
public class ParticleSettings extends WAMSActivity implements SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    // The size bar starts at MIN_SIZE: a flake must keep a width above 0 to be drawn.
    private static final int MIN_SIZE = 10;

    SeekBar seekSpeed, seekSize;
    RadioGroup radioDensity;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle_settings);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font)));
        prefs = getSharedPreferences("MY_PREF", MODE_PRIVATE);

        // The stored values are shown before the listeners are set, so opening writes nothing.
        seekSpeed = findViewById(R.id.seekSpeed);
        seekSpeed.setProgress(prefs.getInt("SPEED", 100));
        seekSpeed.setOnSeekBarChangeListener(this);
        seekSize = findViewById(R.id.seekSize);
        seekSize.setProgress(prefs.getInt("SIZE", 30) - MIN_SIZE);
        seekSize.setOnSeekBarChangeListener(this);
        radioDensity = findViewById(R.id.radioDensity);
        radioDensity.check(radioDensity.findViewWithTag(String.valueOf(prefs.getInt("DENSITY", 40))).getId());
        radioDensity.setOnCheckedChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == seekSpeed) {
            prefs.edit().putInt("SPEED", progress).apply();
        } else {
            prefs.edit().putInt("SIZE", progress + MIN_SIZE).apply();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        prefs.edit().putInt("DENSITY", Integer.parseInt((String) group.findViewById(checkedId).getTag())).apply();
    }
}
