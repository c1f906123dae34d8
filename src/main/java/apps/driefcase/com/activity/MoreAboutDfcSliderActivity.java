package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLogger;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import unnamed.SlideImageFragment;

public class MoreAboutDfcSliderActivity extends FragmentActivity {
    private JSONArray slides;
    private int[] dotHighlights;
    private FragmentStateAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private ViewPager2 viewPager;
    private int slideCount;

    private void drawDots(int i) {
        int length = this.dotHighlights.length;
        TextView[] textViewArr = new TextView[length];
        this.dotsLayout.removeAllViews();
        for (int i2 = 0; i2 < length; i2++) {
            textViewArr[i2] = new TextView(this);
            textViewArr[i2].setText(Html.fromHtml("&#8226;"));
            textViewArr[i2].setTextSize(25.0f);
            textViewArr[i2].setLetterSpacing(0.2f);
            textViewArr[i2].setTextColor(getResources().getColor(R.color.darker_gray));
            this.dotsLayout.addView(textViewArr[i2]);
        }
        if (length > 0) {
            textViewArr[i].setTextColor(getResources().getColor(R.color.theme_blue));
        }
    }

    private void navigateToHome(View view) {
        Intent intent = new Intent(this, AppNavigationActivity.class);
        if (DriefCaseApplication.useAppNavigation()) {
            intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
        }
        intent.putExtra("DontShowReview", true);
        intent.putExtra("hideMoreAboutDfc", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (this.viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_more_about_dfc_slides);
        this.viewPager = (ViewPager2) findViewById(R.id.view_pager);
        this.dotsLayout = findViewById(R.id.layoutDots);
        ((ImageView) findViewById(R.id.backBtn)).setOnClickListener(view -> navigateToHome(view));
        ViewPager2.OnPageChangeCallback pageChangedCb = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                drawDots(i);
            }
        };
        JSONArray jSONArraya1 = DriefCaseApplication.getMoreAboutDfcSlides();
        if (jSONArraya1 == null) {
            Intent intent = new Intent(this, AppNavigationActivity.class);
            if (DriefCaseApplication.useAppNavigation()) {
                intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
            }
            intent.putExtra("DontShowReview", true);
            intent.putExtra("hideMoreAboutDfc", true);
            startActivity(intent);
            finish();
        } else {
            this.slides = new JSONArray();
            ArrayList arrayList = new ArrayList();
            try {
                for (int i = 0; i < jSONArraya1.length(); i++) {
                    arrayList.add(jSONArraya1.getJSONObject(i));
                }
                // Slides are shown in the order given by their "order" value
                Collections.sort(arrayList, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject jSONObject, JSONObject jSONObject2) {
                        try {
                            return Integer.compare(jSONObject.getInt("order"), jSONObject2.getInt("order"));
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
            } catch (Exception e) {
                AppLogger.log("Exception", "Exception: " + e.getMessage());
            }
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                this.slides.put(arrayList.get(i2));
            }
            this.dotHighlights = new int[this.slides.length()];
            this.slideCount = this.slides.length();
            drawDots(0);
        }
        this.pagerAdapter = new SliderAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.registerOnPageChangeCallback(pageChangedCb);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == 4) {
            Intent intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
            if (DriefCaseApplication.useAppNavigation()) {
                intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
            }
            intent.putExtra("DontShowReview", true);
            intent.putExtra("hideMoreAboutDfc", true);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    private class SliderAdapter extends FragmentStateAdapter {
        public SliderAdapter(FragmentActivity dVar) {
            super(dVar);
        }

        @Override
        public int getItemCount() {
            return MoreAboutDfcSliderActivity.this.slideCount;
        }

        @Override
        public Fragment createFragment(int i) {
            try {
                return new SlideImageFragment(((JSONObject) MoreAboutDfcSliderActivity.this.slides.get(i)).getString("img_url"));
            } catch (Exception e) {
                AppLogger.log("Exception", "Exception: " + e.getMessage());
                return new SlideImageFragment("");
            }
        }
    }

}
