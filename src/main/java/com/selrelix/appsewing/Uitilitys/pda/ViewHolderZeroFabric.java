/*
 * Caches the batch, width, height, shelf and id text views of one zero-fabric row.
 */
package com.selrelix.appsewing.Uitilitys.pda;

import android.widget.TextView;

class ViewHolderZeroFabric {
    public TextView Batch;
    public TextView WidthValid;
    public TextView HeightValid;
    public TextView Shelf;
    public TextView Code;
}
