/*
 * Stand-in for MultiPictureView (not served here): a grid of the pictures it is given, loaded by
 * the image loader set on the class; a tapped picture goes to the item click callback.
 */
package com.velnozo.multi_picture;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * setList rebuilds the grid as 96 dp squares, four a row; a tap passes its index and a list copy,
 * and images load only if the shared loader was set before.
 */
public class MultiPictureView extends GridLayout {
    private static ImageLoader imageLoader;
    private final List<Uri> items = new ArrayList<>();
    private ItemClickCallback itemClickCallback;

    public interface ImageLoader {
        void loadImage(ImageView image, Uri uri);
    }

    public interface ItemClickCallback {
        void onItemClicked(View view, int position, ArrayList<Uri> items);
    }

    public MultiPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        itemClickCallback = callback;
    }

    public void setList(List<Uri> list) {
        clearItem();
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (Uri uri : list) {
            int position = items.size();
            items.add(uri);
            ImageView image = new ImageView(getContext());
            image.setLayoutParams(new LayoutParams(new ViewGroup.LayoutParams(size, size)));
            image.setOnClickListener(v -> {
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClicked(v, position, new ArrayList<>(items));
                }
            });
            addView(image);
            if (imageLoader != null) {
                imageLoader.loadImage(image, uri);
            }
        }
    }

    public void clearItem() {
        items.clear();
        removeAllViews();
    }
}
