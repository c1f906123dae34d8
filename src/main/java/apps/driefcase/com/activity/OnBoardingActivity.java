/*
 * Runs a three-page intro carousel in a ViewPager2 and then opens Login, forwarding the
 * referrerUrl extra it received. createOnboardingItems must run before the adapter is set, and
 * addIndicators before updateIndicators, because the dots are created from the adapter's item
 * count and then restyled by position. Every page change, whether by swipe or by the next button,
 * reaches updateIndicators through the page-change callback.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.R;
import apps.driefcase.com.model.OnBoardingItem;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.OnBoardingPagerAdapter;

public class OnBoardingActivity extends AppBaseAppCompatActivity {

	private MaterialButton skipButton, nextButton;
	private ViewPager2 pager;
	private OnBoardingPagerAdapter adapter;
	private LinearLayout indicatorContainer;
	/**
	 * Passed unchanged to Login from either exit button.
	 */
	String referrerUrl;

	/**
	 * Gives the dot at position the active drawable and every other dot the inactive one, so it
	 * relies on one ImageView child per page. With 3 items, position 2 is the last page: next
	 * reads start and skip is hidden; at positions 0 and 1, next reads next and skip is shown.
	 */
	private void updateIndicators(int position) {
		int childCount = indicatorContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView imageView = (ImageView) indicatorContainer.getChildAt(i);
			if (i == position) {
				imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.onboarding_indicator_active));
			} else {
				imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.onboarding_indicator_inactive));
			}
			if (position == adapter.getItemCount() - 1) {
				nextButton.setText(getString(R.string.start));
				skipButton.setVisibility(View.INVISIBLE);
			} else {
				nextButton.setText(getString(R.string.next));
				skipButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds one inactive dot per adapter item; all dots share a single layout-params object, so
	 * they all get the same margins.
	 */
	private void addIndicators() {
		int itemCount = adapter.getItemCount();
		ImageView[] indicators = new ImageView[itemCount];
		ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(9, 0, 8, 0);
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(getApplicationContext());
			indicators[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.onboarding_indicator_inactive));
			indicators[i].setLayoutParams(layoutParams);
			indicatorContainer.addView(indicators[i]);
		}
	}

	/**
	 * Builds the fixed page list in display order; its size sets the dot count and which position
	 * counts as the last page.
	 */
	private void createOnboardingItems() {
		ArrayList<OnBoardingItem> items = new ArrayList<>();
		OnBoardingItem item1 = new OnBoardingItem();
		item1.setTitle("CREATE YOUR &\nYOUR FAMILY\u2019s\nABHA ADDRESS ");
		item1.setImage(R.drawable.intro_screen_1);
		OnBoardingItem item2 = new OnBoardingItem();
		item2.setTitle("MANAGE CONSENTS\nFOR EASY SHARING\nOF HEALTH RECORDS");
		item2.setImage(R.drawable.updatingillustra);
		OnBoardingItem item3 = new OnBoardingItem();
		item3.setTitle("LINK YOUR\nMEDICAL RECORDS &\nMANAGE YOUR LOCKER");
		item3.setImage(R.drawable.group324);
		items.add(item1);
		items.add(item2);
		items.add(item3);
		adapter = new OnBoardingPagerAdapter(items);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);
		View view = findViewById(R.id.parent);
		AppConstants.applyFontRecursively((ViewGroup) view);
		createOnboardingItems();

		nextButton = findViewById(R.id.onboarding_btn);
		skipButton = findViewById(R.id.onboarding_btn_skip);
		indicatorContainer = findViewById(R.id.ll_onboarding_indicators);
		pager = findViewById(R.id.onboarding_viewpager);
		pager.setAdapter(adapter);
		addIndicators();
		// Styles page 0 directly instead of waiting for a page-change callback.
		updateIndicators(0);
		referrerUrl = getIntent().getStringExtra("referrerUrl");
		// Only the onPageSelected override acts; it redraws the indicators for the position it receives.
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageScrollStateChanged(int position) {
				super.onPageScrollStateChanged(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				updateIndicators(position);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances while another page exists: with 3 items, page 1 moves to 2 because 1+1
				// < 3. On page 2, 2+1 is not below 3, so Login opens instead.
				if (pager.getCurrentItem() + 1 < adapter.getItemCount()) {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
					// Sets skip's visibility here as well as in the callback; it is hidden once
					// the last page is reached.
					skipButton.setVisibility(pager.getCurrentItem() == adapter.getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
				} else {
					startActivity(new Intent(getApplicationContext(), Login.class)
						.putExtra("referrerUrl", referrerUrl));
					skipButton.setVisibility(View.INVISIBLE);
					// Finishing removes onboarding from the back stack, so pressing back in Login
					// does not return here.
					finish();
				}
			}
		});
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip goes straight to Login with the same extra from any page.
				startActivity(new Intent(getApplicationContext(), Login.class)
					.putExtra("referrerUrl", referrerUrl));
				finish();
			}
		});
	}
}
