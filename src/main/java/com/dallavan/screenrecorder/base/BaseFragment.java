package com.dallavan.screenrecorder.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment base for the home pages and the image editor: keeps the host it is attached to under
 * the names its subclasses read, finds views in its layout and calls the ready hooks once the view
 * exists.
 */
public class BaseFragment extends Fragment {

    /**
     * The same attached host under each name; null before attach.
     */
    protected Context appContext, attachedContext, context;
    protected FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = attachedContext = this.context = context;
        activity = (FragmentActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentReady();
        initEditor();
    }

    public View findView(@IdRes int id) {
        return getView().findViewById(id);
    }

    /**
     * Called once the view exists.
     */
    protected void onFragmentReady() {
    }

    /**
     * Called once the view exists, after onFragmentReady; the image editor sets itself up here.
     */
    protected void initEditor() {
    }

    /**
     * Reset hooks the pages override; the base itself never calls them.
     */
    protected void onClearState() {
    }

    protected void onReset() {
    }

    /**
     * Hook for a page whose data changed; VideosFragment reloads its list here.
     */
    public void onDataChanged() {
    }
}
