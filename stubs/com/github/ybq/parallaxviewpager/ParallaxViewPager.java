// Stand-in for com.github.ybq.parallaxviewpager.ParallaxViewPager, which no registry here serves:
// a ViewPager whose leaving page moves at half the swipe's speed under the coming one, a parallax shift.
package com.github.ybq.parallaxviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ParallaxViewPager extends ViewPager {

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(position < 0 && position > -1 ? -position * page.getWidth() / 2 : 0);
            }
        });
    }
}
