/*
 * Hosts the text styling panel: a four-tab strip above one container that holds five child pages
 * for font, background, adjust, icons and opacity. All pages are added once to the child fragment
 * manager and then switched with hide and show transactions, and currentTab names the page
 * showing. Each event a page reports is passed on to a TextStyleCallback, often under another
 * name; for example, the padding slider drives setLineSpacing. The opacity page has no tab: it
 * opens from the icon page's opacity button and is left through restoreIconTab, and
 * isOpacitySelected tells callers when it is showing. onViewCreated runs setup in a fixed order,
 * because the background page is created only when patterns have loaded.
 */
package com.dallavan.screenrecorder.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallavan.screenrecorder.text.TextStyleCallback;
import com.dallavan.screenrecorder.ui.base.common.BaseFragment;
import com.dallavan.screenrecorder.ui.base.BaseFragment2;
import com.dallavan.screenrecorder.ui.base.FontPickerFragment;
import com.dallavan.screenrecorder.util.AssetLoader;
import com.dallavan.screenrecorder.util.Logger;
import com.google.android.material.tabs.TabLayout;
import com.screen.DrecorderU_pic.R;

import java.util.ArrayList;

public class TextEditorFragment extends BaseFragment2 implements View.OnClickListener, TabLayout.OnTabSelectedListener, FontPickerFragment.FontPickerListener,
        OpacityFragment.OpacityListener, TextAdjustFragment.TextAdjustListener, BackgroundFragment.BackgroundListener,
        IconListFragment.IconActionListener {

    private static final String TAG = "i";
    /**
     * These values are both tab positions and page keys. TAB_OPACITY (4) has no tab, because
     * tabIcons has only four entries.
     */
    public static final int TAB_FONT = 0;
    public static final int TAB_BACKGROUND = 1;
    public static final int TAB_ADJUST = 2;
    public static final int TAB_ICON = 3;
    public static final int TAB_OPACITY = 4;

    private ImageView expandButton;
    private TabLayout tabLayout;
    /**
     * One tab per entry, at positions 0 to 3; the fourth icon is the TAB_ICON tab.
     */
    private int[] tabIcons = {R.drawable.ic_font_text, R.drawable.ic_background, R.drawable.ic_adjust, R.drawable.ic_settings};

    /**
     * -1 means no page has been shown yet, and in that case showTab hides every page before
     * showing the first.
     */
    private int currentTab = -1;
    /**
     * Set to false by close. onTabReselected acts only while it is false, so tapping the
     * already-selected tab after a close reopens its page.
     */
    private boolean selectingTab = true;

    private TextStyleCallback callback = null;
    private ArrayList<String> backgrounds = null;

    // Fragments
    private BaseFragment fontFragment;
    private BaseFragment backgroundFragment;
    private BaseFragment adjustFragment;
    private BaseFragment iconFragment;
    private BaseFragment opacityFragment;
    private FragmentManager fragmentManager;

    private int defaultTab = TAB_FONT;
    /**
     * Set by newInstance and handed to the adjust page as its starting size.
     */
    private int initialSize;

    public static TextEditorFragment newInstance(int initialSize) {
        TextEditorFragment editorFragment = new TextEditorFragment();
        editorFragment.initialSize = initialSize;
        return editorFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        position = 4;
        return inflater.inflate(R.layout.fragment_text_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Must run before setupFragments, which creates the background page only when backgrounds
        // is non-null.
        loadBackgrounds();

        setupTabs();

        setupFragments();
    }

    private void setupTabs() {
        expandButton.setOnClickListener(this);


        for (int i = 0; i < tabIcons.length; i++) {
                // Each tab inflates its own custom_tab layout, and only the icon view inside it
                // becomes the tab's custom view.
                View tabView = activity.getLayoutInflater().inflate(R.layout.custom_tab, null);
                View iconView = tabView.findViewById(R.id.icon_tab);
                iconView.setBackgroundResource(tabIcons[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(iconView));
        }

        // Registered after the tabs are added. TabLayout selects the first tab it is given, and
        // registering afterwards keeps that automatic selection out of onTabSelected;
        // setupFragments shows the first page instead.
        tabLayout.addOnTabSelectedListener(this);
    }

    private void initViews(View view) {
        expandButton = view.findViewById(R.id.btn_expand_text_editor);
        tabLayout = view.findViewById(R.id.tablayout_text_editor);

        // To prevent click on this view to get out...
        View editorParent = view.findViewById(R.id.layout_text_editor_parent);
        editorParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void loadBackgrounds() {
        backgrounds = AssetLoader.loadBackgroundPatterns();
        // A null list and an empty list both show the toast. With an empty list the background
        // page is still created, with no items.
        if (backgrounds == null || backgrounds.size() <= 0) {
            Toast.makeText(getContext(), getString(R.string.load_bg_pattern_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void close() {
        // currentTab is left unchanged, so a later reselect of the same tab can show that page
        // again.
        selectingTab = false;
        setTabVisible(currentTab, false);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_expand_text_editor:
                // Finds the fragment under this tag in the parent manager and hides it with slide
                // animations. The four ids are the enter, exit, pop-enter and pop-exit animations.
                Fragment editFragment = getFragmentManager().findFragmentByTag("ThugLifeTextEditorFragment");
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.hide(editFragment);
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tab selected. The adjust tab also calls callback.onAdjustTabSelected before it is shown.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any position that matches no case leaves the current page as it is.
        boolean isSelectable = false;
        int selectedPosition = tab.getPosition();
        switch (selectedPosition) {
            case TAB_FONT:
                isSelectable = true;
                break;

            case TAB_BACKGROUND:
                isSelectable = true;
                break;

            case TAB_ADJUST:
                isSelectable = true;
                if (callback != null) {
                    callback.onAdjustTabSelected();
                }
                break;

            case TAB_ICON:
                isSelectable = true;
                break;
        }
        if (isSelectable) {
            // Marks a fresh selection, so onTabReselected ignores taps until the next close.
            selectingTab = true;
            showTab(selectedPosition);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (selectingTab) {
            return;
        }

        boolean isSelectable = false;
        int selectedPosition = tab.getPosition();
        // Same mapping as onTabSelected, but without the adjust-tab callback. For example, after
        // close() with currentTab 1, tapping tab 1 calls showTab(1), which hides page 1 and shows
        // it again.
        switch (selectedPosition) {
            case TAB_FONT:
                isSelectable = true;
                break;

            case TAB_BACKGROUND:
                isSelectable = true;
                break;

            case TAB_ADJUST:
                isSelectable = true;
                break;

            case TAB_ICON:
                isSelectable = true;
                break;
        }
        if (isSelectable) {
            showTab(selectedPosition);
        }
    }

    public TextEditorFragment setCallback(TextStyleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void setupFragments() {
        // Child pages go into this fragment's child manager, so they go when this fragment goes.
        fragmentManager = getChildFragmentManager();

        // Each setListener returns its own page, so creation and registration happen in one
        // expression.
        fontFragment = new FontPickerFragment().setListener(this);
        adjustFragment = TextAdjustFragment.newInstance(initialSize).setListener(this);
        iconFragment = new IconListFragment().setListener(this);
        opacityFragment = new OpacityFragment().setListener(this);

        // Clear the back stack if it has entries
        int backStackCount = getBackStackCount(fragmentManager);
        if (backStackCount > 0) {
            clearBackStack(fragmentManager);
        }

        // Setup fragment for each tab
        if (backgrounds != null) {
            // setListener returns a BackgroundFragment, and setBackgrounds must run before the
            // page's view is created so that its list and picker get set up.
            backgroundFragment = new BackgroundFragment().setListener(this);
            ((BackgroundFragment) backgroundFragment).setBackgrounds(backgrounds);
            addFragment(fragmentManager, backgroundFragment);
        }
        // Every page goes into the same container in its own transaction and stays attached; after
        // this, pages are only hidden or shown.
        addFragment(fragmentManager, fontFragment);
        addFragment(fragmentManager, adjustFragment);
        addFragment(fragmentManager, iconFragment);
        addFragment(fragmentManager, opacityFragment);

        // defaultTab is TAB_FONT, so the font page shows first and every other page is hidden.
        showTab(defaultTab);
    }

    private void showTab(int tab) {
        // For example, the first call showTab(0) hides all five pages and shows font. A later
        // showTab(2) hides only font, shows adjust and sets currentTab to 2.
        if (currentTab == -1) {
            hideAllFragments();
        } else {
            // Hide current fragment
            setTabVisible(currentTab, false);
        }

        // Show new fragment
        setTabVisible(tab, true);
        currentTab = tab;
    }

    private void setTabVisible(int tab, boolean visible) {
        // A tab number that matches no case, including -1, changes nothing.
        switch (tab) {
            case TAB_FONT:
                setFragmentVisible(fontFragment, visible);
                break;

            case TAB_BACKGROUND:
                setFragmentVisible(backgroundFragment, visible);
                break;

            case TAB_ADJUST:
                setFragmentVisible(adjustFragment, visible);
                break;

            case TAB_ICON:
                setFragmentVisible(iconFragment, visible);
                break;

            case TAB_OPACITY:
                setFragmentVisible(opacityFragment, visible);
                break;

        }
    }

    private void setFragmentVisible(Fragment fragment, boolean visible) {
        if (visible) {
            showFragment(fragmentManager, fragment);
        } else {
            hideFragment(fragmentManager, fragment);
        }
    }

    private void hideAllFragments() {
        hideFragment(fragmentManager, fontFragment);
        hideFragment(fragmentManager, backgroundFragment);
        hideFragment(fragmentManager, adjustFragment);
        hideFragment(fragmentManager, iconFragment);
        hideFragment(fragmentManager, opacityFragment);
    }

    /**
     * commit is asynchronous, so pages attach in commit order when the child manager runs its
     * pending work.
     */
    private void addFragment(FragmentManager manager, Fragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.layout_text_editor_container, fragment);
        transaction.commit();
    }

    private void showFragment(FragmentManager manager, Fragment fragment) {
        // Each show or hide is its own committed transaction.
        manager.beginTransaction().show(fragment).commit();
    }

    private void hideFragment(FragmentManager manager, Fragment fragment) {
        manager.beginTransaction().hide(fragment).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private Fragment findContainerFragment(FragmentManager manager) {
        return manager.findFragmentById(R.id.layout_text_editor_container);
    }

    private int getBackStackCount(FragmentManager manager) {
        return manager.getBackStackEntryCount();
    }

    private void clearBackStack(FragmentManager manager) {
        // Popping to the first entry with POP_BACK_STACK_INCLUSIVE removes it and every entry
        // above it, emptying the stack; with three entries, all three go. The caller checks for a
        // count above 0 because getBackStackEntryAt(0) needs an entry.
        manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onFontSelected(Typeface font) {
        if (callback != null) {
            callback.setFont(font);
        }
    }

    @Override
    public void onAlignLeft() {
        if (callback != null) {
            callback.alignLeft();
        }
    }

    @Override
    public void onAlignCenter() {
        if (callback != null) {
            callback.alignCenter();
        }
    }

    @Override
    public void onAlignRight() {
        if (callback != null) {
            callback.alignRight();
        }
    }

    @Override
    public void onPaddingChanged(int padding) {
        if (callback != null) {
            // The adjust page's padding value is applied as line spacing.
            callback.setLineSpacing(padding);
        }
    }

    @Override
    public void onSizeChanged(int size) {
        if (callback != null) {
            callback.setTextSize(size);
        }
    }

    @Override
    public void onOpacityClick(int position) {
        // The page is switched before the callback runs, so isOpacitySelected already returns true
        // inside onOpacityPageShown.
        showTab(TAB_OPACITY);
        if (callback != null) {
            callback.onOpacityPageShown();
        }
    }

    @Override
    public void onRotate1Click(int position) {
        if (callback != null) {
            // The icon's position is passed on unchanged, for example 1 for this rotate icon.
            callback.rotateLeft(position);
        }
    }

    @Override
    public void onRotate2Click(int position) {
        if (callback != null) {
            callback.rotateRight(position);
        }
    }

    @Override
    public void onMoveUpClick(int position) {
        if (callback != null) {
            callback.moveUp(position);
        }
    }

    @Override
    public void onMoveDownClick(int position) {
        if (callback != null) {
            callback.moveDown(position);
        }
    }

    @Override
    public void onMoveLeftClick(int position) {
        if (callback != null) {
            callback.moveLeft(position);
        }
    }

    @Override
    public void onMoveRightClick(int position) {
        if (callback != null) {
            callback.moveRight(position);
        }
    }

    @Override
    public void onZoomInClick(int position) {
        if (callback != null) {
            callback.zoomIn(position);
        }
    }

    @Override
    public void onZoomOutClick(int position) {
        if (callback != null) {
            callback.zoomOut(position);
        }
    }

    @Override
    public void onBackgroundSelected(String url) {
        if (callback != null) {
            // Receives the pattern's file name under assets/bg, not a full URI.
            callback.setTextPattern(url);
        }
    }

    @Override
    public void onColorChanged(int color) {
        if (callback != null) {
            // The color comes from the background page's color picker.
            callback.setTextColor(color);
        }
    }

    public void setAdjustSize(int size) {
        // Null until setupFragments has run. The page's own view must also exist, because setSize
        // writes straight to its slider.
        if (adjustFragment == null) {
            return;
        }
        ((TextAdjustFragment) adjustFragment).setSize(size);
    }

    public void setAdjustPadding(int padding) {
        if (adjustFragment == null) {
            return;
        }
        ((TextAdjustFragment) adjustFragment).setPadding(padding);
        Logger.log("1234","line2 =  ");
    }

    public void setOpacityProgress(int progress) {
        // Null until setupFragments has run. The opacity page's slider must also exist before its
        // setProgress can be used.
        if (opacityFragment == null) {
            return;
        }
        ((OpacityFragment) opacityFragment).setProgress(progress);
    }

    @Override
    public void onValueChanged(int opacity) {
        if (callback != null) {
            // The value comes from the opacity slider, so it lies between 20 and 255.
            callback.setOpacity(opacity);
        }
    }


    public boolean isOpacitySelected() {
        // True from onOpacityClick until restoreIconTab or another showTab moves away from the
        // opacity page.
        return currentTab == TAB_OPACITY;
    }

    public void restoreIconTab() {
        // Bypasses showTab: it hides the opacity page and shows the icon page directly, on the
        // assumption that opacity is the page showing. The tab strip's selection is not touched.
        setFragmentVisible(opacityFragment, false);
        setFragmentVisible(iconFragment, true);
        currentTab = TAB_ICON;
    }


    public void selectIconTab() {
        // Goes through showTab, so whichever page is current is hidden first.
        showTab(TAB_ICON);
    }

}
