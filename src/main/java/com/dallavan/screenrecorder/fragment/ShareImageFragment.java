/*
 * Shows a saved image with buttons to share it, delete it or show an interstitial ad. newInstance
 * puts the path in the arguments, onCreateView turns it into filePath and file, and onViewCreated
 * then sets up the toolbar, both ads and the buttons, and loads the image. Sharing and viewing
 * expose the file through a FileProvider content URI with a read grant. Deleting asks for
 * confirmation, removes the file and its MediaStore row, and then finishes the hosting activity.
 */
package com.dallavan.screenrecorder.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.dallavan.core.InterstitialAd;
import com.dallavan.core.NativeAd;
import com.dallavan.screenrecorder.base.BaseFragment;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.videoview.MyVideoView_Old;
import com.dallavan.screenrecorder.videoview.VideoControllerView;
import com.screen.DrecorderU_pic.R;

import java.io.File;

public class ShareImageFragment extends BaseFragment implements View.OnClickListener {

  private static final String IMAGE_PATH_KEY = "image_path";
  private ImageView saveButton;
  private String filePath;
  private NativeAd nativeAd;
  private InterstitialAd interstitialAd = null;
  private File file;
  private VideoControllerView videoController;
  private MyVideoView_Old videoView;
  private FrameLayout adHolder;

  /**
   * The path travels in the arguments Bundle rather than a field, so the fragment can be recreated
   * with it.
   */
  public static ShareImageFragment newInstance(String imagePath) {
    final Bundle arguments = new Bundle();
    arguments.putString(IMAGE_PATH_KEY, imagePath);
    final ShareImageFragment fragment = new ShareImageFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.share_image_fragment, container, false);
    // Without arguments, filePath and file stay null, and the image load and click handlers that
    // use them have nothing to work with.
    if (this.getArguments() != null) {
      this.filePath = this.getArguments().getString(IMAGE_PATH_KEY);
      this.file = new File(this.filePath);
    }
    return v;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The empty listener makes the root view clickable, so taps are consumed here and do not fall
    // through to views behind the fragment.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    this.initViews();
  }

  @Override
  protected void onFragmentReady() {
  }


  private void initNativeAd() {
    this.nativeAd = new NativeAd.NativeAdBuilder(getContext())
      .setAdContainer((FrameLayout) this.findView(R.id.native_ad_holder))
      .setLayout(R.layout.lib_core_admob_native)
      .setAdUnitId(getString(R.string.ad_native_id))
      .build();
    this.nativeAd.loadAd();
  }


  /**
   * The interstitial and native ad loads start before the image, and the toolbar and buttons need
   * the inflated view, so this runs from onViewCreated.
   */
  private void initViews() {
    this.setupToolbar();
    this.initInterstitialAd();
    this.initNativeAd();
    ConstraintLayout share = (ConstraintLayout) this.findView(R.id.priview_share);
    final ImageView shareBtn = (ImageView) this.findView(R.id.share_priew);
    final ImageView deleteBtn = (ImageView) this.findView(R.id.delete_privew);
    final ImageView adBtn = (ImageView) this.findView(R.id.ad_privew);
    shareBtn.setOnClickListener(this);
    deleteBtn.setOnClickListener(this);
    adBtn.setOnClickListener(this);
    this.saveButton = (ImageView) this.findView(R.id.image_save);
    this.loadImage();
  }

  private void deleteFile(String path) {
    File localFile = new File(path);
    if (localFile.exists())
      localFile.delete();
    // Also deletes the MediaStore row whose _data column matches the path, so the image stops
    // appearing in media queries even if the file was already gone.
    this.context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
  }

  private void loadImage() {
    // Glide.with(this) ties the request to the fragment lifecycle, so it is dropped when the
    // fragment stops.
    com.bumptech.glide.Glide.with(this).load(ScreenUtil.getFileUri(this.context, this.file)).into(this.saveButton);
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) this.findView(R.id.tool_bar);
    toolbar.setTitle(R.string.share);
    toolbar.setNavigationIcon(R.drawable.ic_back);
    toolbar.setNavigationOnClickListener(this::onNavigationClick);
  }

  private void onNavigationClick(View view) {
    this.getActivity().onBackPressed();
  }

  @Override
  public View findView(@IdRes int id) {
    return this.getView().findViewById(id);
  }


  private void initInterstitialAd() {
    this.interstitialAd = InterstitialAd.with(this.context).setAutoShow(false).setAdUnitId(this.getString(R.string.full_ad_id));
    this.interstitialAd.loadAd();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      case R.id.foreground_video:
        File videoFile = new File(this.filePath);
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared with that authority. getType then resolves the MIME type for the viewer intent.
        final Uri uri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", videoFile);
        this.showInterstitial();
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW)
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          .setDataAndType(uri, this.context.getContentResolver().getType(uri));
        this.context.startActivity(viewIntent);
        break;
      case R.id.share_priew:
        this.shareImage();
        break;
      case R.id.delete_privew:
        this.confirmDelete();
        break;

      case R.id.ad_privew:
        this.showInterstitial();
        break;
    }
  }

  private void showInterstitial() {
    if (this.interstitialAd != null) {
      this.interstitialAd.showAd();
    }
  }

  private void shareImage() {
    File imageFile = new File(this.filePath);
    final Uri uri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".provider", imageFile);
    // setFlags replaces all flags with the read grant, which lets the chosen app open the content
    // URI.
    Intent intent = new Intent().setAction(Intent.ACTION_SEND)
      .setType("image/*")
      .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      .putExtra(Intent.EXTRA_STREAM, uri);
    this.context.startActivity(Intent.createChooser(intent, this.context.getString(R.string.share_intent_notification_title)));
  }

  private void confirmDelete() {
    new AlertDialog
      .Builder(this.context)
      .setTitle(this.context.getResources().getString(R.string.delete_image_title))
      .setMessage(this.context.getResources().getString(R.string.delete_image_message))
      .setCancelable(false)
      .setPositiveButton(android.R.string.yes, this::onDeleteConfirmed)
      .setNegativeButton(android.R.string.no, ShareImageFragment::onDeleteCancelled)
      .show();
  }

  private void onDeleteConfirmed(DialogInterface dialog, int which) {
    this.deleteFile(this.filePath);
    // Finishes the whole hosting activity, not just this fragment, once the file is gone.
    this.getActivity().finish();
  }

  private static void onDeleteCancelled(DialogInterface dialog, int which) {
  }
}
