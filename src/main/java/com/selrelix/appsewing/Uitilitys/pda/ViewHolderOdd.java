/*
 * Caches the height, quantity and checkbox views of one odds row.
 */
package com.selrelix.appsewing.Uitilitys.pda;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolderOdd {
    public TextView height;
    public TextView quantity;
    public CheckBox selected;

}
