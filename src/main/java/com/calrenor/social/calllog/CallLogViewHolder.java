/*
 * Caches one row's child views so a recycled row skips repeated view lookups.
 */
package com.calrenor.social.calllog;

import android.widget.ImageView;
import android.widget.TextView;

public final class CallLogViewHolder {
    TextView name;
    TextView duration;
    TextView number;
    TextView date;
    ImageView callTypeIcon;
}
