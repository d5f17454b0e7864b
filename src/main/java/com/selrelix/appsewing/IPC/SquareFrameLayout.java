/*
 * Makes a FrameLayout measure itself and its children as a square whose side is worked out from
 * the sizes the parent offers.
 */
package com.selrelix.appsewing.IPC;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SquareFrameLayout extends FrameLayout{
        public SquareFrameLayout(@NonNull Context context) {
            this(context, null);
        }

        public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int w = 0;
            int h = 0;
            // When neither axis gives a size, the children are measured normally and the smaller
            // measured side is used for both.
            if(widthSize == 0 && heightSize == 0){

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                w = h = Math.min(getMeasuredWidth(), getMeasuredHeight());
                setMeasuredDimension(w, h);
            } else {
                // If one side is 0 the other is used, otherwise the smaller one: 300 by 500 gives
                // 300, and 0 by 400 gives 400; the children then get that side as an exact size.
                w = h = (widthSize == 0 || heightSize == 0)?Math.max(widthSize, heightSize):Math.min(widthSize, heightSize);
                int newMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                super.onMeasure(newMeasureSpec, newMeasureSpec);
            }
        }

}
