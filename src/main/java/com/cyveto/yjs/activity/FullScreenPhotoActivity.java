/*
 * Shows a brand's bundled photos full screen in a pager that advances by itself, titled and
 * positioned from the launching intent. Pages are found by reflecting over R.drawable for names
 * starting with "flagship_<id>_". A Handler loop ticks every BANNER_TIME and moves to the next
 * page, wrapping to the first. A tick is skipped when a page was selected too recently. The whatId
 * token lets only the current message chain keep re-posting.
 */
package com.cyveto.yjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.adapter.Bee_PageAdapter;
import com.cyveto.yjs.component.WebImageViewScale;
import com.external.viewpagerindicator.PageIndicator;
import com.braneza.BeeFramework.activity.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 类描述：店铺橱窗
 */
public class FullScreenPhotoActivity extends BaseActivity {

    // header
    private TextView titleTextView;
    private ImageView backImageView;

    // viewpager
    private ArrayList<View> photoListView;
    private Bee_PageAdapter photoPageAdapter;
    private ViewPager photoViewPager;

    // 轮播控件
    private PageIndicator mIndicator;
    /**
     * Interval between automatic advances, in milliseconds.
     */
    private long BANNER_TIME = 5000;// 轮播间隔时间
    private long bannerLastSelectTime = 0;// 最后一次滑到某页的时间
    /**
     * Incremented before the first post; a message re-posts only while its what equals the current
     * value.
     */
    private int whatId = 0;// 消息标记，只有与之相同的消息才继续轮播

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.full_screen_view_pager);
        super.onCreate(savedInstanceState);
        photoListView = new ArrayList<View>();

        photoPageAdapter = new Bee_PageAdapter(photoListView);

        Intent intent = getIntent();
        // Starting page, 0 when the extra is absent.
        int position = intent.getIntExtra("position", 0);
        id = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");

        backImageView = (ImageView) findViewById(R.id.top_view_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        photoViewPager = (ViewPager) findViewById(R.id.fullscreen_viewpager);
        photoViewPager.setAdapter(photoPageAdapter);
        photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        mIndicator = (PageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(photoViewPager);

        addBannerView();

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Timestamp read by the handler so an automatic advance does not follow a page
                // change too closely.
                bannerLastSelectTime = System.currentTimeMillis();
            }
        });
        // Set after addBannerView so the requested index can exist among the pages.
        photoViewPager.setCurrentItem(position);

        titleTextView = (TextView) findViewById(R.id.top_view_text);
        titleTextView.setText(title);

        // First tick arrives after 5000 ms.
        mHandler.sendEmptyMessageDelayed(++whatId, BANNER_TIME);// 轮播动画
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick of the current chain so no further advance or re-post happens.
        mHandler.removeMessages(whatId);// the slideshow stops with the screen
    }

    /**
     * 添加图片对象到轮播列表
     */
    public void addBannerView() {
        // Without an id no pages are built; the pager stays empty and each tick only re-posts.
        if (id == null) {
            return;
        }
        photoListView.clear();
        // Each public static field of R.drawable is an int resource id; getFields returns them in
        // no guaranteed order, so page order is not defined by name.
        Field[] fields = R.drawable.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            String fieldName = fields[i].getName();
            // Prefix match at index 0; with id "12", "flagship_12_1" matches but "flagship_123_1"
            // does not, because of the trailing underscore.
            if (fieldName.indexOf("flagship_" + id + "_") == 0) {
                try {
                    // The fields are static, so they are read with a null instance.
                    int drawRes = fields[i].getInt(null);

                    WebImageViewScale viewOne = (WebImageViewScale) LayoutInflater.from(this).inflate(R.layout.pager_imageview, null);
                    viewOne.setImageResource(drawRes);
                    // Each photo can be zoomed up to four times its fitted size.
                    viewOne.setMaxZoom(4f);
                    photoListView.add(viewOne);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mIndicator.notifyDataSetChanged();
        photoPageAdapter.notifyDataSetChanged();
    }

    /**
     * 轮播动画
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advances only if pages exist and more than 4200 ms (5000 - 800) have passed since
            // the last selection; for example, a swipe 3000 ms before a tick leaves that tick
            // without effect.
            if (photoListView.size() > 0 && System.currentTimeMillis() - bannerLastSelectTime > BANNER_TIME - 800) {
                int i = photoViewPager.getCurrentItem();
                i++;
                // Wraps around; with three pages, index 2 goes back to 0.
                if (i > photoListView.size() - 1)
                    i = 0;
                photoViewPager.setCurrentItem(i);
            }
            // Re-posts whether or not it advanced, so skipped ticks keep the loop running.
            if (msg.what == whatId) {
                mHandler.sendEmptyMessageDelayed(whatId, BANNER_TIME);
            }
        }

    };

}
