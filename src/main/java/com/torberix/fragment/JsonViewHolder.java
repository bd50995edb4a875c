/*
 * Caches a JSON row's text view in its tag so recycled rows skip findViewById.
 */
package com.torberix.fragment;

import android.widget.TextView;

class JsonViewHolder {
    TextView textView;
}
