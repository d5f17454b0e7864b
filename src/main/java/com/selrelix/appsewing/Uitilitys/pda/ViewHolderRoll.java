/*
 * Caches the quantity text view and the checkbox of one rolls row.
 */
package com.selrelix.appsewing.Uitilitys.pda;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolderRoll {
    public TextView height;
    public CheckBox selected;
}
