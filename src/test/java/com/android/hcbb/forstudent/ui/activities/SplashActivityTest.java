package com.android.hcbb.forstudent.ui.activities;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    @Test
    public void firstLaunchShowsTwoGuidePagesAndEnterOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = find(splash, R.id.id_vp_navigation_container);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, splash.findViewById(R.id.iv_splash).getVisibility());

        pager.setCurrentItem(1);
        Button enter = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ViewGroup && ((ViewGroup) page).getChildAt(1) instanceof Button) {
                enter = (Button) ((ViewGroup) page).getChildAt(1);
            }
        }
        assertEquals("点击进入", enter.getText().toString());
        enter.performClick();
        nextStarted(splash, UserLoginActivity.class);
    }
}
