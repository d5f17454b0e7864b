/*
 * Caches the name, type and quantity text views of one work-order row.
 */
package com.selrelix.appsewing.Uitilitys.pda;

import android.widget.TextView;

class ViewHolder {
    public TextView name;
    public TextView type;
    public TextView quantity;
}
