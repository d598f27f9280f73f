/*
 * Receives the tapped list item's view and its adapter position, for taps and long presses.
 */
package com.prisanex.photobg.tupetemplate.interfaces;

import android.view.View;

public interface RecyclerClickListener {
    void OnRecyclerClickItemListener(View v, int position);

    void OnRecyclerLongClickItemListener(View v, int position);
}
