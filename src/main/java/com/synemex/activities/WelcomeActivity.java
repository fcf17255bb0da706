/*
 * Shows a five-page intro carousel in French or English and then hands off to login. onCreate
 * picks the raw images by device language and gives them to the inner adapter. The adapter builds
 * one slide per image, loads it with Glide and shows the start button only on the last page.
 * Tapping that button logs an analytics event and calls launchHomeScreen. If a user is already
 * saved, the intro just closes; otherwise it records that the intro was seen and opens
 * LoginActivity.
 */
package com.synemex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synemex.R;
import com.synemex.activities.login.LoginActivity;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.PreferenceUtils;

import java.util.Locale;

public class WelcomeActivity extends Activity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Raw image resource ids, one per slide, in page order; the length of this array sets the page
     * count through getCount.
     */
    private int[] arrayWelcomeImage;
    private FirebaseAnalytics mFirebaseAnalytics;

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Lay out content behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.viewpager_welcome);
        // Uppercasing makes the check case-insensitive. matches needs the whole string to equal
        // "FR", so a "fr" locale selects the French set, while "en" or any other language falls to
        // the English set.
        String language = Locale.getDefault().getLanguage().toUpperCase();
        if (language.matches("FR")) {
            arrayWelcomeImage = new int[]{R.raw.intro_1_fr, R.raw.intro_2_fr, R.raw.intro_3_fr, R.raw.intro_4_fr, R.raw.intro_5_fr};
        } else {
            arrayWelcomeImage = new int[]{R.raw.intro_1_en, R.raw.intro_2_en, R.raw.intro_3_en, R.raw.intro_4_en, R.raw.intro_5_en};
        }
        myViewPagerAdapter = new MyViewPagerAdapter(this, arrayWelcomeImage);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    /**
     * Decides where the intro leads once the start button is tapped. If a user is already saved in
     * preferences, the activity simply finishes. Otherwise the pref_welcome flag is set to true
     * and LoginActivity starts before this activity finishes.
     */
    private void launchHomeScreen() {
        UserInfoDto userInfo = PreferenceUtils.getInstance(this).getUser();

        if (userInfo != null) {
            finish();
        } else {
            PreferenceUtils.saveBoolPref(this, "pref_welcome", true);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Builds slide views on demand. The pager calls instantiateItem for pages near the current one
     * and destroyItem when they move out of range. isViewFromObject can compare by identity
     * because each slide's view is itself the key object returned by instantiateItem.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private Context mContext;
        private LayoutInflater layoutInflater;
        private int[] arrayImage;

        public MyViewPagerAdapter(Context ctx, int[] resId) {
            this.mContext = ctx;
            this.arrayImage = resId;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and added to the container explicitly below, so the slide
            // stays in the pager until destroyItem removes it.
            View viewSlide = LayoutInflater.from(mContext).inflate(R.layout.welcome_slide, null);
            Button mBtnStart = (Button) viewSlide.findViewById(R.id.btn_welcome_start);
            mBtnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFirebaseAnalytics.logEvent("intro_let_go", new Bundle());
                    launchHomeScreen();
                }
            });
            ImageView img = (ImageView) viewSlide
                    .findViewById(R.id.img_welcome);
            // Glide loads this position's raw resource into the image view asynchronously and
            // keeps the source data in its disk cache.
            Glide.with(mContext).load(arrayImage[position]).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);

            // Only the fifth slide (position 4) shows the start button, and positions 0 through 3
            // hide it, matching the five images chosen in onCreate.
            if (position < 4) {
                mBtnStart.setVisibility(View.GONE);
            } else {
                mBtnStart.setVisibility(View.VISIBLE);
            }

            ((ViewPager) container).addView(viewSlide);
            return viewSlide;
        }

        @Override
        public int getCount() {
            // Reads the outer activity's array, which is the same array that was passed into this
            // adapter.
            return arrayWelcomeImage.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {

            View view = (View) object;
            container.removeView(view);
        }
    }
}
