/*
 * Full-screen, zoomable photo pager that cycles through photoList on a timer. onCreateView builds
 * the pager and indicator and turns each PHOTO into a WebImageViewScale page through
 * addBannerView. It then starts a Handler message chain that moves on one page every BANNER_TIME
 * milliseconds and wraps back to the first. A manual page change, recorded by the indicator's
 * listener, holds back the next automatic step. onDestroyView clears the handler so no step runs
 * after the view is gone.
 */
package com.cyveto.yjs.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.Bee_PageAdapter;
import com.cyveto.yjs.component.WebImageViewScale;
import com.cyveto.yjs.protocol.PHOTO;
import com.external.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class FullScreenPhotoFragment extends Fragment {
    protected View view;
    protected View full_screen_view_layout;
    protected View null_pager;

    protected PageIndicator mIndicator;

    /**
     * Auto-advance interval in milliseconds, also used as the base of the pause after a manual
     * page change.
     */
    private long BANNER_TIME = 5000;
    /**
     * Time of the last page selection the indicator reported. Its start value of 0 lets the first
     * timed step advance.
     */
    private long bannerLastSelectTime = 0;
    protected ViewPager photoViewPager;
    protected ArrayList<View> photoListView;
    protected Bee_PageAdapter photoPageAdapter;
    protected ArrayList<PHOTO> photoList = new ArrayList<PHOTO>();

    protected SharedPreferences shared;
    /**
     * Marks the current timer chain. A message carrying an older value still advances the page but
     * does not reschedule, so that chain stops after one step.
     */
    private int whatId = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.full_screen_view_pager, null);
        view.findViewById(R.id.top_view).setVisibility(View.GONE);

        photoListView = new ArrayList<View>();
        photoPageAdapter = new Bee_PageAdapter(photoListView);

        shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        int position = 0;

        photoViewPager = (ViewPager) view.findViewById(R.id.fullscreen_viewpager);
        full_screen_view_layout = view.findViewById(R.id.full_screen_view_layout);
        null_pager = view.findViewById(R.id.null_pager);

        photoViewPager.setAdapter(photoPageAdapter);
        photoViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i2) {

            }

            public void onPageSelected(int index) {

            }

            public void onPageScrollStateChanged(int i) {

            }
        });

        mIndicator = (PageIndicator) view.findViewById(R.id.indicator);
        mIndicator.setViewPager(photoViewPager);

        // Builds pages from whatever photoList holds at this point. With an empty list the
        // placeholder shows instead of the pager.
        addBannerView();

        mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int currentItem) {
                // Recorded so handleMessage can skip an automatic step that would land shortly
                // after a user's page change.
                bannerLastSelectTime = System.currentTimeMillis();
            }
        });

        photoViewPager.setCurrentItem(position);

        // A new id starts a fresh chain. onDestroyView removes the pending message.
        mHandler.sendEmptyMessageDelayed(++whatId, BANNER_TIME);

        return view;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Advances only when pages exist and more than BANNER_TIME - 800 = 4200 ms have passed
            // since the last selection. For example, a swipe 3000 ms before the tick blocks that
            // tick, since 3000 is not above 4200, but the chain still reschedules.
            if (photoListView.size() > 0 && System.currentTimeMillis() - bannerLastSelectTime > BANNER_TIME - 800) {
                int currentItem = photoViewPager.getCurrentItem();
                currentItem++;
                // Wraps past the last page: with three pages, index 2 becomes 3 and is reset to 0.
                if (currentItem > photoListView.size() - 1) {
                    currentItem = 0;
                }
                photoViewPager.setCurrentItem(currentItem);
            }

            if (msg.what == whatId) {
                mHandler.sendEmptyMessageDelayed(whatId, BANNER_TIME);
            }
        }

    };

    public void addBannerView() {
        // Cleared first so a repeated call rebuilds the pages instead of appending duplicates.
        photoListView.clear();

        if (photoList.size() != 0) {
            full_screen_view_layout.setVisibility(View.VISIBLE);
            null_pager.setVisibility(View.GONE);

            for (int i = 0; i < photoList.size(); i++) {
                PHOTO p = photoList.get(i);

                WebImageViewScale imageView = (WebImageViewScale) LayoutInflater.from(getActivity()).inflate(R.layout.pager_imageview, null);

                // The "high" setting loads p.img and "low" loads p.thumb. Anything else, including
                // the default "mind", picks by the stored netType: the full image on "wifi", which
                // is also the default, and the thumbnail otherwise.
                String imageType = shared.getString("imageType", "mind");

                if (imageType.equals("high")) {
                    imageView.setImageWithURL(getActivity(), p.img, R.drawable.default_image);
                } else if (imageType.equals("low")) {
                    imageView.setImageWithURL(getActivity(), p.thumb, R.drawable.default_image);
                } else {
                    String netType = shared.getString("netType", "wifi");
                    if (netType.equals("wifi")) {
                        imageView.setImageWithURL(getActivity(), p.img, R.drawable.default_image);
                    } else {
                        imageView.setImageWithURL(getActivity(), p.thumb, R.drawable.default_image);
                    }
                }

                imageView.setMaxZoom(4f);

                photoListView.add(imageView);
            }

            mIndicator.notifyDataSetChanged();
            mIndicator.setLayoutParams(mIndicator.getLayoutParams());

            photoPageAdapter.notifyDataSetChanged();
        } else {
            full_screen_view_layout.setVisibility(View.GONE);
            null_pager.setVisibility(View.VISIBLE);
        }
    }
}
