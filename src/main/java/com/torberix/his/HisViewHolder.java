/*
 * Holds one history row's title, subtitle, date and expand-button views so they can be reused.
 */
package com.torberix.his;

import android.widget.Button;
import android.widget.TextView;

class HisViewHolder {
    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    Button expandButton;   
}
