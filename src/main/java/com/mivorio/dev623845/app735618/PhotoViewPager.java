/*
 * A ViewPager inflated from layout attributes, adding only a package-visible view field that it
 * never sets itself.
 */
package com.mivorio.dev623845.app735618;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager of photo pages.
 */
public class PhotoViewPager extends ViewPager {

    View currentView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
