/*
 * A title-less, non-cancelable dialog with a transparent window that hands every click on its two
 * image buttons to a DialogClickListener, which tells the buttons apart by view and decides
 * whether to dismiss.
 */
package com.prisanex.photobg.tupetemplate.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.prisanex.photobg.tupetemplate.R;
import com.prisanex.photobg.tupetemplate.interfaces.DialogClickListener;

public class DialogExit extends Dialog implements View.OnClickListener {

    ImageView imgNo, imgOk;
    private DialogClickListener mDialogClickListener;

    public DialogExit(@NonNull Context context, DialogClickListener listener) {
        super(context);
        this.mDialogClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside touches do not close it; only the listener's handling of a
        // button can.
        setCancelable(false);
        imgNo = findViewById(R.id.imgNo);
        imgNo.setOnClickListener(this);
        imgOk = findViewById(R.id.imgOK);
        imgOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mDialogClickListener.onDialogButtonClick(v);
    }
}
