/*
 * Runs the recording settings screen, where four buttons open single-choice pickers (orientation,
 * frame rate, quality, resolution) and a fifth opens a storage dialog. Two switches write the
 * sound and countdown flags straight to ScreenRecordPrefs. Each picker saves the tapped index and
 * its label to ScreenRecordPrefs and updates the matching subtext at once, so OK only closes the
 * dialog. onViewCreated wires the buttons, fills the subtexts from the stored prefs, stores the
 * screen aspect ratio and preloads an interstitial that is forced after every button press.
 */
package com.dallavan.screenrecorder.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.dallavan.core.InterstitialAd;
import com.dallavan.screenrecorder.base.BaseFragment;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.util.StorageUtils;
import com.screen.DrecorderU_pic.R;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

  private TextView resolutionText;
  private TextView qualityText;
  private TextView fpsText;
  private TextView orientationText;

  /**
   * Used by ScreenUtil.isResolutionSupported to pick which resolution array the stored index
   * refers to.
   */
  private WindowManager windowManager;

  private FrameLayout overlayFrame;

  /**
   * Loaded in onViewCreated with auto-show off; it is displayed only through showAd.
   */
  private InterstitialAd interstitialAd;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.setting_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.findView(R.id.btn_resolution).setOnClickListener(this);
    this.findView(R.id.btn_quality).setOnClickListener(this);
    this.findView(R.id.btn_fps).setOnClickListener(this);
    this.findView(R.id.btn_orientation).setOnClickListener(this);
    this.findView(R.id.video_location_btn).setOnClickListener(this);
    this.initSettings();
    // Stores the long side over the short side, so the value is always at least 1. For example, a
    // 1080x2340 display gives 2340 / 1080 ≈ 2.17.
    ScreenRecordPrefs.setAspectRatio(context, getAspectRatio());
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    interstitialAd = new InterstitialAd(getContext()).setAdUnitId(getString(R.string.full_ad_id)).setAutoShow(false);
    interstitialAd.loadAd();
  }

  // Always shows the interstitial when forced, otherwise only on about every other call.
  public void showAd(boolean forceAd) {
    if (forceAd) {
      if (interstitialAd != null)
        interstitialAd.showAd();
    } else if (System.currentTimeMillis() % 2 == 0) {
      if (interstitialAd != null)
        interstitialAd.showAd();
    }
  }

  /**
   * Reads the real display metrics twice, once for each side, and divides the larger side by the
   * smaller so that portrait and landscape give the same ratio.
   */
  private float getAspectRatio() {
    final float width = getWidth(getRealDisplayMetrics());
    final float height = getHeight(getRealDisplayMetrics());
    return width > height ? width / height : height / width;
  }

  private static final int getWidth(DisplayMetrics displayMetrics) {
    return displayMetrics.widthPixels;
  }

  private static final int getHeight(DisplayMetrics displayMetrics) {
    return displayMetrics.heightPixels;
  }

  /**
   * getRealMetrics reports the full display size, including areas taken by system bars.
   */
  @SuppressWarnings("deprecation")
  private DisplayMetrics getRealDisplayMetrics() {
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
    return displayMetrics;
  }

  /**
   * Binds the four subtext views before updateSubtexts reads them. Each switch is set to its
   * stored value before its listener is attached, so the initial setChecked does not write the
   * preference back.
   */
  private void initSettings() {
    this.resolutionText = (TextView) this.findView(R.id.sub_text_resolution);
    this.qualityText = (TextView) this.findView(R.id.sub_text_quality);
    this.fpsText = (TextView) this.findView(R.id.fps_subtext);
    this.orientationText = (TextView) this.findView(R.id.orient_subtext);
    this.updateSubtexts();
    final SwitchCompat sound = (SwitchCompat) this.findView(R.id.sound_btn);
    final SwitchCompat count = (SwitchCompat) this.findView(R.id.count_downt);
    sound.setChecked(ScreenRecordPrefs.getSound(context));
    count.setChecked(ScreenRecordPrefs.getCount(context));
    sound.setOnCheckedChangeListener(this::onSoundToggled);
    count.setOnCheckedChangeListener(this::onCountdownToggled);
  }

  /**
   * Writes the switch state straight through, so the preference always matches the switch.
   */
  private void onSoundToggled(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      ScreenRecordPrefs.setSound(context, true);
    } else {
      ScreenRecordPrefs.setSound(context, false);
    }
  }

  private void onCountdownToggled(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      ScreenRecordPrefs.setCount(context, true);
    } else {
      ScreenRecordPrefs.setCount(context, false);
    }
  }

  /**
   * The stored resolution text is shown first and then replaced by the label at the stored index
   * in whichever array is active. That index must be within the bounds of that array, or the
   * lookup throws.
   */
  private void updateSubtexts() {
    this.resolutionText.setText(ScreenRecordPrefs.getTextResolution(context));
    if (!ScreenUtil.isResolutionSupported(windowManager, context)) {
      final String[] resolutions = getResources().getStringArray(R.array.resolution);
      this.resolutionText.setText(resolutions[ScreenRecordPrefs.getIndexRes(context)]);
    } else {
      final String[] resolutions = getResources().getStringArray(R.array.resolution_support);
      this.resolutionText.setText(resolutions[ScreenRecordPrefs.getIndexRes(context)]);
    }
    this.qualityText.setText(ScreenRecordPrefs.getTextQuality(context));
    this.fpsText.setText(ScreenRecordPrefs.getTextFps(context));
    this.orientationText.setText(ScreenRecordPrefs.getTextOrient(context));
  }

  @Override
  protected void onFragmentReady() {
  }

  /**
   * getView() is non-null only after onCreateView has returned, so this works from onViewCreated
   * onward.
   */
  @Override
  public View findView(@IdRes int id) {
    return getView().findViewById(id);
  }

  /**
   * Every branch ends with showAd(true), so an interstitial is requested on each settings tap and
   * the random path of showAd is never used here.
   */
  @Override
  public void onClick(View v) {
    AlertDialog.Builder dialogBuilder = null;

    switch (v.getId()) {
      case R.id.btn_orientation:
        dialogBuilder = new AlertDialog.Builder(requireActivity());
        // Preselects the stored orientation. The choice is saved on tap in onOrientationSelected,
        // not on OK.
        dialogBuilder.setTitle(R.string.orientation).setSingleChoiceItems(R.array._orientation, ScreenRecordPrefs.getOrientation(context), this::onOrientationSelected).setPositiveButton(android.R.string.ok, SettingsFragment::onOrientationConfirmed);
        dialogBuilder.create().show();
        showAd(true);
        break;
      case R.id.btn_fps:
        dialogBuilder = new AlertDialog.Builder(requireActivity());
        // The frame-rate picker stores and preselects its choice through the fps fallback index.
        dialogBuilder.setTitle(R.string.fps).setSingleChoiceItems(R.array._fps, ScreenRecordPrefs.getFpsFallback(context), this::onFpsSelected).setPositiveButton(android.R.string.ok, SettingsFragment::onFpsConfirmed);
        dialogBuilder.create().show();
        showAd(true);
        break;
      case R.id.btn_quality:
        dialogBuilder = new AlertDialog.Builder(requireActivity());
        dialogBuilder.setTitle(R.string.video_quality).setSingleChoiceItems(R.array._quality, ScreenRecordPrefs.getIndexQuality(context), this::onQualitySelected).setPositiveButton(android.R.string.ok, SettingsFragment::onQualityConfirmed);
        dialogBuilder.create().show();
        showAd(true);
        break;
      case R.id.btn_resolution:
        dialogBuilder = new AlertDialog.Builder(requireActivity());
        // Offers the resolution_support list when the device passes the check and the plain
        // resolution list otherwise. Both lists share one stored index, so a saved position is
        // read against the list shown now.
        if (!ScreenUtil.isResolutionSupported(windowManager, context)) {
          dialogBuilder.setTitle(R.string.video_resolution).setSingleChoiceItems(R.array.resolution, ScreenRecordPrefs.getIndexRes(context), this::onResolutionSelected).setPositiveButton(android.R.string.ok, SettingsFragment::onResolutionConfirmed);
          dialogBuilder.create().show();
        } else {
          dialogBuilder.setTitle(R.string.video_resolution).setSingleChoiceItems(R.array.resolution_support, ScreenRecordPrefs.getIndexRes(context), this::onSupportedResolutionSelected).setPositiveButton(android.R.string.ok, SettingsFragment::onSupportedResolutionConfirmed);
          dialogBuilder.create().show();
        }
        showAd(true);
        break;
      case R.id.video_location_btn:
        new LocationDialog().showLocationDialog(context);
        showAd(true);
        break;
    }
  }

  /**
   * The OK handlers are empty because selection already saved the value; AlertDialog dismisses
   * itself on the button.
   */
  private static void onResolutionConfirmed(DialogInterface dialog, int which) {

  }

  private static void onSupportedResolutionConfirmed(DialogInterface dialog, int which) {
  }

  /**
   * Saves the index and the label together, so updateSubtexts can restore either one.
   */
  private void onResolutionSelected(DialogInterface dialog, int which) {
    final String[] resolutions = getResources().getStringArray(R.array.resolution);
    ScreenRecordPrefs.setIndexRes(context, which);
    this.resolutionText.setText(resolutions[which]);
    ScreenRecordPrefs.setTextResolution(context, resolutions[which]);
  }

  private void onSupportedResolutionSelected(DialogInterface dialog, int which) {
    final String[] resolutions = getResources().getStringArray(R.array.resolution_support);
    ScreenRecordPrefs.setIndexRes(context, which);
    this.resolutionText.setText(resolutions[which]);
    ScreenRecordPrefs.setTextResolution(context, resolutions[which]);
  }

  private static void onQualityConfirmed(DialogInterface dialog, int which) {
  }

  private void onQualitySelected(DialogInterface dialog, int which) {
    final String[] qualities = getResources().getStringArray(R.array._quality);
    ScreenRecordPrefs.setIndexQuality(context, which);
    // Derives the bitrate from the quality index and stores it alongside the index and label, so
    // all three stay in step.
    ScreenRecordPrefs.setBitRate(context, ScreenUtil.getBitrateForQuality(which));
    this.qualityText.setText(qualities[which]);
    ScreenRecordPrefs.setTextQuality(context, qualities[which]);
  }


  private static void onFpsConfirmed(DialogInterface dialog, int which) {

  }

  private void onFpsSelected(DialogInterface dialog, int which) {
    String[] fpsChoices = getResources().getStringArray(R.array._fps);
    this.fpsText.setText(fpsChoices[which]);
    ScreenRecordPrefs.setTextFps(context, fpsChoices[which]);
    ScreenRecordPrefs.setFpsFallback(context, which);
  }

  private static void onOrientationConfirmed(DialogInterface dialog, int which) {

  }

  private void onOrientationSelected(DialogInterface dialog, int which) {
    final String[] orientations = getResources().getStringArray(R.array._orientation);
    ScreenRecordPrefs.setOrientation(context, which);
    this.orientationText.setText(orientations[which]);
    ScreenRecordPrefs.setTextOrient(context, orientations[which]);
  }


  private void clearPending() {
  }

  /**
   * Inner, non-static class so it can reach the fragment's context and getString.
   */
  public class LocationDialog {
    public LocationDialog() {
    }

    public void showLocationDialog(Context context) {
      // The dialog uses the context passed by the caller, while storage queries use the fragment's
      // own context.
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Besides the close button, back or an outside tap also dismisses it.
      dialog.setCancelable(true);
      dialog.setContentView(R.layout.dialog_location);

      ImageView closeButton = dialog.findViewById(R.id.close);
      TextView locationInfo = dialog.findViewById(R.id.location_info);
      TextView nameImageInfo = dialog.findViewById(R.id.name_image_info);

      ArrayList<String> paths = StorageUtils.getStorageVolumePaths(SettingsFragment.this.context);
      // Only the first storage volume path is measured.
      final String path = paths.get(0);

      // Tính toán bộ nhớ
      final long space = StorageUtils.getTotalSpaceOrThrow(path);
      final long usedSpace = StorageUtils.getUsedSpace(path);
      // Free space is total minus used, so a 64 GB volume with 40 GB used shows 24 GB free out of
      // 64 GB, both formatted with Formatter.formatFileSize.
      final long availableSpace = space - usedSpace;

      String formattedAvailableSpace = Formatter.formatFileSize(SettingsFragment.this.context, availableSpace);
      String formattedTotalSpace = Formatter.formatFileSize(SettingsFragment.this.context, space);
      nameImageInfo.setText(formattedAvailableSpace + "/" + formattedTotalSpace + " " + getString(R.string.avai));

      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }


}
