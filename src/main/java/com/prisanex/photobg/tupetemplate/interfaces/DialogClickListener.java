/*
 * Receives the view of whichever DialogExit button was tapped.
 */
package com.prisanex.photobg.tupetemplate.interfaces;

import android.view.View;

public interface DialogClickListener {
    void onDialogButtonClick(View v);
}
