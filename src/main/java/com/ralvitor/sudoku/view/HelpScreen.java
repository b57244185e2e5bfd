/*
 * Shows three help pages, each an image in a swipeable ViewPager linked to a tab strip, with a
 * back button that plays the click sound and closes the screen.
 */
package com.ralvitor.sudoku.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.R;

public class HelpScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().playOnClickSound();
                HelpScreen.this.finish();
            }
        });
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Linked before the adapter is set; setupWithViewPager watches for adapter changes by
        // default, so the tabs fill in once setAdapter runs.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new Adapter(this));
    }
    class Adapter extends PagerAdapter {
        private final Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        /**
         * Inflates a fresh page for each position: 0 shows step1, 1 shows step2, and any later
         * position shows step3. The page view itself is returned as the key, which
         * isViewFromObject compares by identity and destroyItem removes.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.help_layout, container, false);
            ImageView imageView = viewGroup.findViewById(R.id.imageView);
            imageView.setImageResource(position == 0?R.drawable.step1:position == 1?R.drawable.step2: R.drawable.step3);
            container.addView(viewGroup);
            return viewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, one per help image.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view ==o;
        }
    }
}
