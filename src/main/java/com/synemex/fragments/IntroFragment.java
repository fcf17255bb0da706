/*
 * Shows five intro images in a ViewPager with a circle page indicator, picking the French or
 * English set from the default locale. The inner adapter inflates one slide per position, loads
 * its image with Glide, and shows the start button only on the last slide. The adapter is created
 * after the image array is chosen, because getCount reads that array from the fragment.
 */
package com.synemex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synemex.R;
import com.synemex.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class IntroFragment extends BaseFragment{

    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private CirclePageIndicator mIndicator;
    private int[] arrayWelcomeImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_welcome);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator_welcome);
        // The radius is 10dp converted to pixels; for example, a density of 2.0 gives 20 px.
        mIndicator.setRadius(10 * getResources().getDisplayMetrics().density);
        mIndicator.setFillColor(ContextCompat.getColor(getCurrentActivity(),R.color.button_background));
        mIndicator.setPageColor(ContextCompat.getColor(getCurrentActivity(),R.color.white));

        //Check for language and set data
        if (Locale.getDefault().getLanguage().toUpperCase().matches("FR")) {
            arrayWelcomeImage = new int[]{R.raw.intro_1_fr,R.raw.intro_2_fr,R.raw.intro_3_fr,R.raw.intro_4_fr,R.raw.intro_5_fr};
        } else  {
            arrayWelcomeImage = new int[]{R.raw.intro_1_en,R.raw.intro_2_en,R.raw.intro_3_en,R.raw.intro_4_en,R.raw.intro_5_en};
        }

        myViewPagerAdapter = new MyViewPagerAdapter(getCurrentActivity(),arrayWelcomeImage);
        viewPager.setAdapter(myViewPagerAdapter);
        mIndicator.setViewPager(viewPager);
        mIndicator.setCurrentItem(0);

        return view;
    }

    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;
        private int[] arrayImage;
        private Context mContext;

        public MyViewPagerAdapter(Context mContext,int[] arrayImage) {
            this.mContext = mContext;
            this.arrayImage = arrayImage;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the slide is attached to the pager by hand with
            // addView below.
            View viewSlide = LayoutInflater.from(mContext).inflate(R.layout.welcome_slide,null);
            Button mBtnStart = (Button) viewSlide.findViewById(R.id.btn_welcome_start);
            mBtnStart.setVisibility(View.GONE);
            ImageView img = (ImageView) viewSlide.findViewById(R.id.img_welcome);
            //Load image by glide
            Glide.with(mContext).load(arrayImage[position]).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);

            // Positions 0 to 3 hide the button and position 4, the last of the five images, shows
            // it, so this limit depends on the array holding five entries.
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
            // Reads the fragment's array rather than arrayImage; in this fragment both point to
            // the same five-element array.
            return arrayWelcomeImage.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the slide view itself, so a simple identity check is enough.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Mirrors the addView in instantiateItem, so pages that scroll out of range are
            // removed from the pager.
            container.removeView(view);
        }
    }
}
