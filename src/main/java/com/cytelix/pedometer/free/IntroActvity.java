/*
 * Shows a swipeable intro of six pages, each an image with a text. A dot-row image follows the
 * selected page, and a skip button closes the screen. The three arrays are read in parallel by
 * page position: the adapter builds each page from SLIDES and TEXTS, and the page listener swaps
 * in the matching DOTS image.
 */
package com.cytelix.pedometer.free;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class IntroActvity extends Activity {

	/**
	 * SLIDES.length sets the page count, so TEXTS and DOTS need at least as many entries, or a
	 * page position runs past their ends.
	 */
	private static final int[] SLIDES = { R.drawable.intro_slide_1, R.drawable.intro_slide_2, R.drawable.intro_slide_3,
			R.drawable.intro_slide_4, R.drawable.intro_slide_5, R.drawable.intro_slide_6 };
	private static final int[] TEXTS = { R.string.intro_screen_1_text, R.string.intro_screen_2_text,
			R.string.intro_screen_3_text, R.string.intro_screen_4_text, R.string.intro_screen_5_text,
			R.string.intro_screen_6_text };
	private static final int[] DOTS = { R.drawable.dots_1, R.drawable.dots_2, R.drawable.dots_3, R.drawable.dots_4,
			R.drawable.dots_5, R.drawable.dots_6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_screen);

		final ImageView dot = (ImageView) findViewById(R.id.intro_dot);
		// The first dot image is set here because onPageSelected does not fire for the page shown
		// at start.
		dot.setImageResource(DOTS[0]);

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return SLIDES.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page is inflated unattached and then added by hand, because the adapter must
				// add the page itself. The returned view is the key that isViewFromObject compares
				// by identity.
				View page = getLayoutInflater().inflate(R.layout.intro_page, container, false);
				((ImageView) page.findViewById(R.id.intro_image)).setImageResource(SLIDES[position]);
				((TextView) page.findViewById(R.id.intro_text)).setText(TEXTS[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				dot.setImageResource(DOTS[position]);
			}
		});

		findViewById(R.id.intro_skip_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
