package com.selrelix.appsewing.IPC;

import android.widget.TextView;

/**
 * Plain holder of four public TextView references for one list row; it has no behaviour of its
 * own.
 */
class ViewHolder {
    public TextView workID;
    public TextView process;
    public TextView time;
    public TextView price;
}
