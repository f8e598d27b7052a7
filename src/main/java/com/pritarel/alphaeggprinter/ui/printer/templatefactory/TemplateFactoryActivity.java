/*
 * Hosts four template fragments in a ViewPager under a MagicIndicator tab bar, with the tab titles
 * taken from a string array resource. The launching intent's extras are passed to every fragment.
 * They survive recreation because they are saved under the "bundle" key and read back in initView.
 * initView builds the fragments first, then the tab bar, then the pager, and finally binds the tab
 * bar to the pager so that scrolling and tab taps stay in step. The back icon triggers the normal
 * back action.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;

import databinding.ActivityTemplateFactoryBinding;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import templatefragment.FirstTemplateFragment;
import templatefragment.FourthTemplateFragment;
import templatefragment.SecondTemplateFragment;
import templatefragment.ThirdTemplateFragment;

public class TemplateFactoryActivity extends BaseActivity<ActivityTemplateFactoryBinding> {
    /**
     * Fragment instances, indexed by pager position.
     */
    private BaseFragment[] fragments;
    private String[] titles;

    /**
     * Extras shared by all four fragments. They are saved in onSaveInstanceState and restored in
     * initView.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before any view is
        // inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActivityTemplateFactoryBinding createBinding() {
        return ActivityTemplateFactoryBinding.inflate(getLayoutInflater());
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // On first creation the extras come from the intent. After recreation they come from the
        // state that onSaveInstanceState wrote under "bundle".
        if (firstCreate) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState.getBundle("bundle");
        }
        fragments = new BaseFragment[]{
                FirstTemplateFragment.newInstance(extras),
                SecondTemplateFragment.newInstance(extras),
                ThirdTemplateFragment.newInstance(extras),
                FourthTemplateFragment.newInstance(extras)
        };
        // The indicator gets its navigator before the pager is set up, so ViewPagerHelper.bind at
        // the end of initViewPager has both sides ready.
        initIndicator();
        initViewPager();
    }

    @Override
    public void initData() {

    }

    @SuppressLint("CheckResult")
    @Override
    public void initListener() {
        // The subscription result is not kept, which is why the CheckResult warning is suppressed.
        clicks(R.id.iv_back_pt_template_factory).subscribe(this::onBackClicked);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the extras so initView can rebuild the fragments with the same arguments after
        // recreation.
        outState.putBundle("bundle", extras);
        super.onSaveInstanceState(outState);
    }


    private void onBackClicked(Object o) throws Exception {
        onBackPressed();
    }

    private void initIndicator() {

        titles = getResources().getStringArray(R.array.template);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reports zero tabs if the string array has not been loaded.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView simplePagerTitleView = new CommonPagerTitleView(TemplateFactoryActivity.this.context);
                simplePagerTitleView.setContentView(R.layout.layout_indicator_title);
                // Uses 30 raw pixels on each side, with no dp conversion.
                int padding = 30;
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                TextView titleText = simplePagerTitleView.findViewById(R.id.tv_indicator_title);
                titleText.setText(titles[index]);
                // Selection is shown by toggling the text's selected state and fake bold. Entering
                // or leaving during a scroll changes nothing.
                simplePagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setSelected(false);
                        TextPaint tp = titleText.getPaint();
                        tp.setFakeBoldText(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setSelected(true);
                        TextPaint tp = titleText.getPaint();
                        tp.setFakeBoldText(true);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {

                    }
                });
                simplePagerTitleView.setOnClickListener(v -> onTabClicked(index, v));
                return simplePagerTitleView;
            }

            private void onTabClicked(int index, View v) {
                // Moves the indicator to the tapped tab with zero scroll offset before switching
                // the page, so the tab bar reflects the tap straight away.
                binding.indicator.onPageSelected(index);
                binding.indicator.onPageScrolled(index, 0.0F, 0);
                binding.viewPager.setCurrentItem(index);
            }
        });
        binding.indicator.setNavigator(navigator);
    }

    private void initViewPager() {
        // With this behaviour only the visible fragment reaches the resumed state, and the others
        // stay at most started.
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int p) {
                return fragments[p];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            // Leaving destroyItem empty means pages that scroll out of range are never detached,
            // so each fragment keeps its view once it has been created.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            }
        });
        // Feeds the pager's scroll and page-change events to the indicator.
        ViewPagerHelper.bind(binding.indicator, binding.viewPager);
    }

}
