/*
 * Hosts a three-page ViewPager (videos, screenshots, settings) under a TabLayout, with a title
 * text that follows the selected tab and two buttons that open a dialog or the app's store
 * listing. onViewCreated runs initViews, which binds and wires the views and pager before
 * preparing the interstitial and banner ads. Selecting a tab calls updateTitle, and for the first
 * two pages this also runs handleBackPress on the newly selected page. handleBackPress reaches
 * pages through getFragment and the adapter's map, which instantiateItem keeps pointed at the
 * pages the pager actually shows.
 */
package com.dallavan.screenrecorder.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.core.AdBuilder;
import com.dallavan.core.CrsDialogFragment;
import com.dallavan.core.InterstitialAd;
import com.dallavan.screenrecorder.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.screen.DrecorderU_pic.R;

import java.util.HashMap;

public class HomeFragment extends BaseFragment {

    private static final String TAG = "FloatingViewControl";

    private static final int REQUEST_CODE = 1;

    private TextView contentText;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public HomePagerAdapter pagerAdapter;
    private ImageView adsButton;
    private InterstitialAd fullAd = null;
    private ImageView rateButton;
    private FrameLayout adContainer;


    /**
     * Indices match the adapter's page positions, and setTabIcons reads entries 0 to 2, so the
     * array needs at least three entries in page order.
     */
    private int[] tabIcons = {
            R.drawable.icon_tab_video,
            R.drawable.icon_tab_screenshot,
            R.drawable.icon_tab_setting
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This has to run here rather than in onCreateView, because bindViews finds every view
        // through getView(), which stays null until onCreateView has returned the inflated layout.
        initViews(view);
    }

    /**
     * Goes through the adapter, so for positions 0 and 1 it returns the page shown, while
     * position 2 yields a new SettingsFragment on every call.
     */
    public Fragment getFragment(int index) {
        return pagerAdapter.getItem(index);
    }

    private void initViews(View view) {
        bindViews();
        setupFullAd();
        setupBanner(view);
    }

    public void setupBanner(View view) {
        FrameLayout bannerView = view.findViewById(R.id.admob_banner);

        // The banner loads into the admob_banner container of the inflated layout; requireActivity
        // throws if the fragment is not attached at this point.
        AdBuilder.create(requireActivity(), bannerView).setAdUnitId(getString(R.string.banner_ad_id)).load();
    }


    private void setupFullAd() {
        // Auto-show is off, so load only prepares the ad, and nothing appears until showFullAd is
        // called from the ads button.
        fullAd = InterstitialAd.create(appContext).setAutoShow(false).setAdUnitId(getString(R.string.full_ad_id));
        fullAd.load();
    }

    private void showFullAd() {
        if (fullAd != null) {
            fullAd.show();
        }
    }


    private void rateApp(Context context) {
        // The market scheme is handled by an installed store app, and the package name makes it
        // open this app's own listing.
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT open it as a separate document task instead of stacking
        // it on this app's task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app installed: fall back to the web page
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    private void bindViews() {
        viewPager = getView().findViewById(R.id.viewpager);
        tabLayout = getView().findViewById(R.id.tabs);
        contentText = getView().findViewById(R.id.text_content);
        adsButton = getView().findViewById(R.id.ads_btn);
        adsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the prepared interstitial afterwards, so the ad
                // appears above the dialog.
                CrsDialogFragment dialog = new CrsDialogFragment();
                dialog.show(getActivity().getSupportFragmentManager(), "CrsDialogFragment");
                showFullAd();
            }
        });

        rateButton = getView().findViewById(R.id.rate_btn);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp(appContext);
            }
        });
        // The adapter must be set before setupWithViewPager, because the TabLayout builds its tabs
        // from the adapter, and setTabIcons must come after it because getTabAt returns null until
        // those tabs exist.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // The listener is added after setupWithViewPager has already selected the first tab, so it
        // does not fire for that tab and the title keeps the layout's text until the first switch.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTitle();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setTabIcons();
    }

    private void updateTitle() {
        // handleBackPress reads the selected position again, so for positions 0 and 1 it acts on
        // the page being switched to; position 2 only changes the title.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                handleBackPress();
                contentText.setText(getString(R.string.all_video));
                break;

            case 1:
                handleBackPress();
                contentText.setText(getString(R.string.screen_short));
                break;
            case 2:
                contentText.setText(getString(R.string.setting));
                break;
        }
    }


    private void setupPager(ViewPager viewPager) {
        Log.d("Fragment ", "Taabbb");
        // The child fragment manager ties the pages to this fragment's lifecycle, so they are
        // restored along with it rather than with the activity.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page attached, so the pages recorded by
        // instantiateItem stay the live ones while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }

    public void handleBackPress() {
        Log.d("onbackspress", "xxxxxxxxxxxxxxx");
        int index = tabLayout.getSelectedTabPosition();
        // Only positions 0 and 1 have page state to reset; the instanceof checks also skip a null
        // result from the adapter's map.
        switch (index) {
            case 0:
                Fragment videosPage = getFragment(index);
                if (videosPage instanceof VideosFragment) {
                    ((VideosFragment) videosPage).resetWaitState();
                }
                break;
            case 1:
                Fragment screenshotPage = getFragment(index);
                if (screenshotPage instanceof ScreenshotFragment) {
                    ((ScreenshotFragment) screenshotPage).exitSelectionMode();
                }
                break;
        }
    }

    @Override
    protected void onClearState() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Serves a fixed three pages: getItem builds the pages, and instantiateItem records whichever
     * page the pager ends up displaying.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        /**
         * The position constants are the cases in getItem, and PAGE_COUNT is returned from
         * getCount.
         */
        public static final int PAGE_COUNT = 3;
        public static final int PAGE_VIDEOS = 0;
        public static final int PAGE_SCREENSHOT = 1;
        public static final int PAGE_SETTINGS = 2;

        // Videos and screenshots pages are created once and reused
        private HashMap<Integer, Fragment> fragments = new HashMap<>();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_VIDEOS:
                    if (fragments.get(position) == null) {
                        fragments.put(position, new VideosFragment());
                    }
                    break;
                case PAGE_SCREENSHOT:
                    if (fragments.get(position) == null) {
                        fragments.put(position, new ScreenshotFragment());
                    }
                    break;
                case PAGE_SETTINGS:
                    // Settings is never cached, so each call returns a new instance that the pager
                    // does not display.
                    return new SettingsFragment();
            }
            // For positions outside 0 to 2 this returns whatever instantiateItem stored, or null
            // if nothing was stored.
            return fragments.get(position);
        }

        /** Keeps the page the pager shows, which after recreation is the restored one, not getItem's. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Overwriting the entry here is what lets handleBackPress reach the displayed
            // VideosFragment or ScreenshotFragment after state restore.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
