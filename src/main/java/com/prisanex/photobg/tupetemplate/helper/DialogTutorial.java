/*
 * Shows the tutorial layout as an untitled dialog on a transparent window and closes when its text
 * is tapped.
 */
package com.prisanex.photobg.tupetemplate.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.prisanex.photobg.tupetemplate.R;

/**
 * Tells how to place the photo; a tap anywhere on it closes it.
 */
public class DialogTutorial extends Dialog implements View.OnClickListener {

    public DialogTutorial(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tutorial);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Only taps on this view dismiss the dialog; the listener is set on no other view.
        findViewById(R.id.txtTutorial).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
