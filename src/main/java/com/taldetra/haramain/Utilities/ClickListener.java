/*
 * Callback contract that receives a tapped or long-pressed view together with its adapter
 * position.
 */
package com.taldetra.haramain.Utilities;

import android.view.View;

public interface ClickListener {
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
}
