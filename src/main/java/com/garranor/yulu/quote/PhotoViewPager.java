package com.garranor.yulu.quote;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' ViewPager.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * The page view that the pager last worked with; the viewers clear it when a page is selected.
     */
    View currentView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
