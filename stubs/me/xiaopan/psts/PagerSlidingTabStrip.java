/*
 * Stand-in for xiaopan's PagerSlidingTabStrip (me.xiaopan.psts), which no registry serves. It hands on
 * to the served com.astuetz PagerSlidingTabStrip: the tab strip of a ViewPager, one tab per page
 * title, bound with the inherited setViewPager(ViewPager).
 */
package me.xiaopan.psts;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
