/*
 * A foreground service that runs a floating screen-recorder control. It keeps three overlay
 * windows: a draggable circle button, a remove target that appears on long press, and a
 * full-screen container holding the action menu. It also posts a notification with collapsed and
 * expanded RemoteViews whose buttons send action Intents back to onStartCommand. Record and
 * capture requests first open ProjectionActivity; later actions then build a ScreenRecorder or
 * ScreenCapturer from the static projection. State is shared through the static recording flag,
 * projection and instance. startForegroundNotification must run before updateNotificationState or
 * the timer, because only it creates the notification manager and views those use.
 */
package com.dallavan.screenrecorder.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dallavan.core.InterstitialAd;
import com.dallavan.screenrecorder.activity.MainActivity;
import com.dallavan.screenrecorder.activity.ProjectionActivity;
import com.dallavan.screenrecorder.capture.ScreenCapturer;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.recording.ScreenRecorder;
import com.dallavan.screenrecorder.text.callback.EventBus;
import com.screen.DrecorderU_pic.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class RecordService extends Service implements View.OnClickListener {
    private static final String CHANNEL_ID = "ScreenRecorder";
    /**
     * Several methods set this to the running service: isRemoved, isRecording, initViews and
     * startRecording. getInstance only builds a new object when none has been stored yet.
     */
    private static RecordService instance = null;
    /**
     * This class only reads this field, when startRecording and startCapture build the recorder or
     * capturer. It must hold a projection before either action arrives.
     */
    public static MediaProjection projection = null;
    /**
     * Static, so every holder of the class sees one flag. It is set before ProjectionActivity is
     * launched for recording, so a repeated record request is ignored while that request is
     * pending. The stoprecord and play actions clear it.
     */
    public static boolean recording = false;
    /**
     * Together with minMenuY, this sets the vertical range the circle is clamped to when it snaps
     * to an edge. Both values come from updateMenuLayout.
     */
    private int maxMenuY;
    private int minMenuY;
    Notification notification;
    long startTime;
    private View circleView;
    private ConstraintLayout menuLayout;
    private FrameLayout menuContainer;
    private ImageView removeImage;
    private View removeView;
    private RemoteViews collapsedView;
    private RemoteViews expandedView;
    private NotificationManager notificationManager;
    private WindowManager windowManager;
    /**
     * Raw screen touch point and circle window position, saved at ACTION_DOWN. Moves and releases
     * are measured as deltas from them.
     */
    private int initialTouchX;
    private int initialTouchY;
    private int initialX;
    private int initialY;
    private LayoutInflater inflater;
    /**
     * Set once the circle is dropped on the remove target and all three overlay windows are gone.
     * It stops onConfigurationChanged and stopforeground from touching windows that were already
     * removed.
     */
    public boolean removed = false;
    private Point screenSize = new Point();
    private boolean menuOpen;
    /**
     * Records which edge the circle last snapped to. It picks the open layout and the side the
     * close button is anchored to.
     */
    private boolean menuOnLeft = true;
    private ScreenCapturer screenCapturer;
    private ScreenRecorder screenRecorder;
    private ScreenOffReceiver mScreenOffReceiver = new ScreenOffReceiver();
    long elapsedTime = 0;
    /**
     * Each Handler binds to the looper of the thread that creates the service. All their posted
     * work therefore runs there, alongside the view updates.
     */
    Handler countdownHandler = new Handler();
    Handler actionHandler = new Handler();
    Handler timerHandler = new Handler();
    private boolean foreground = false;
    /**
     * The countdown starts at 3. Each tick lowers it by one, and it is set back to 3 once
     * recording starts.
     */
    private int countdownSeconds = 3;
    FrameLayout countdownView;
    private InterstitialAd adLoader;

    @SuppressLint("RtlHardcoded")
    private static boolean isRtlLayout() {
		// The direction comes from the default locale, not from any view, so it follows a system
		// language change even before views are laid out again.
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
				== View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * The time is formatted in GMT, so elapsed milliseconds print with no zone offset: 65000
	 * becomes 00:01:05. HH wraps at 24 hours, so 90000000 ms (25 h) prints as 01:00:00.
	 */
	public static String formatTime(long millis) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpleDateFormat.format(millis);
	}

	public static RecordService getInstance() {
		if (instance == null)
			instance = new RecordService();
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mScreenOffReceiver, createScreenOffFilter());
		this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		updateScreenSize();

		this.inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
		ScreenRecordPrefs.setOpenAgain(this, false);
		initViews();
		// The interstitial loader is built and starts loading at once. It is set not to show on
		// load.
		initAdLoader();
	}

	public boolean isRemoved() {
		instance = this;
		return this.removed;
	}


	public boolean isRecording() {
		instance = this;
		return recording;
	}

	/**
	 * Order matters. addMenuView reads circleView to set its alpha and schedule updateMenuLayout,
	 * so the circle must be added first. The listeners are attached only after all the views
	 * exist.
	 */
	public void initViews() {
		removed = false;
		menuOnLeft = true;
		instance = this;
		addRemoveWidget(this.inflater);
		addMenuCircle(this.inflater);
		addMenuView(this.inflater);
		setMenuClickListeners();
		setMenuTouchListener();
	}

    private void initAdLoader() {
        adLoader = InterstitialAd.builder(getApplicationContext()).setShowOnLoad(false).build(getString(R.string.full_ad_id));
        adLoader.load();
    }

	/**
	 * The menu overlay covers the whole screen and never takes focus. The menu inside it starts
	 * invisible and the container starts gone; toggleMenu reveals both.
	 */
	private void addMenuView(LayoutInflater layoutInflater) {
		this.menuContainer = ((FrameLayout) layoutInflater.inflate(R.layout.layout_menu_floating, null));
		int typeLayoutParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, typeLayoutParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSPARENT);
		this.windowManager.addView(this.menuContainer, layoutParams);
		this.menuLayout = this.menuContainer.findViewById(R.id.constraint_layout);
		this.menuLayout.setVisibility(View.INVISIBLE);
		this.menuContainer.setVisibility(View.GONE);
		this.circleView.findViewById(R.id.btn_menu).setAlpha(0.6F);
		// The delay gives the new views a layout pass first. Before layout, getHeight and getWidth
		// return 0, and the margin and clamp math would use those zeros.
		new Handler().postDelayed(this::updateMenuLayout,100);
	}

	/**
	 * Centres the menu vertically on the circle's starting y of 300. With a menu 400 high and a
	 * circle 100 high, the top margin is 300 − 200 + 50 = 150, so both centres sit at 350.
	 * minMenuY is then (400 − 100) / 2 = 150; on a 2000 px screen, maxMenuY is 2000 − 400 + 50 =
	 * 1650.
	 */
	private void updateMenuLayout()
	{
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.menuLayout.getLayoutParams();
		// In RTL the offset goes into the right margin, sized as screen width minus menu width;
		// otherwise only the top margin is set.
		if (isRtlLayout())
			layoutParams.setMargins(0, 300 - this.menuLayout.getHeight() / 2 + this.circleView.getHeight() / 2, this.screenSize.x - this.menuLayout.getWidth(), 0);
		else
			layoutParams.setMargins(0, 300 - this.menuLayout.getHeight() / 2 + this.circleView.getHeight() / 2, 0, 0);
		this.menuContainer.updateViewLayout(this.menuLayout, layoutParams);
		this.minMenuY = ((this.menuLayout.getHeight() - this.circleView.getHeight()) / 2);
		this.maxMenuY = (this.screenSize.y - this.menuLayout.getHeight() + this.circleView.getHeight() / 2);
	}

	/**
	 * The remove target is added hidden at the top-left. The long-press runnable shows it and
	 * moves it, using centerRemoveWidget.
	 */
	private View addRemoveWidget(LayoutInflater layoutInflater) {
		this.removeView = layoutInflater.inflate(R.layout.remove_floating_widget_layout, null);
		int typeLayoutParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, typeLayoutParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		this.removeView.setVisibility(View.GONE);
		this.removeImage = this.removeView.findViewById(R.id.remove_img);
		this.windowManager.addView(this.removeView, layoutParams);
		return this.removeImage;
	}

	/**
	 * The circle starts at x = 0, y = 300. That matches the 300 that updateMenuLayout uses to line
	 * up the menu.
	 */
	private void addMenuCircle(LayoutInflater layoutInflater) {
		this.circleView = layoutInflater.inflate(R.layout.floating_menu_circle_layout, null);
		int typeLayoutParams;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			typeLayoutParams = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		else
			typeLayoutParams = WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, typeLayoutParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = 0;
		layoutParams.y = 300;
		this.windowManager.addView(this.circleView, layoutParams);
	}

	/**
	 * Fills screenSize in place. onConfigurationChanged calls this again after a rotation.
	 */
	private void updateScreenSize() {
		this.windowManager.getDefaultDisplay().getSize(this.screenSize);
	}

	/**
	 * All six menu targets share onClick, which switches on the view id.
	 */
	private void setMenuClickListeners() {
		this.menuContainer.findViewById(R.id.root_container).setOnClickListener(this);
		this.menuContainer.findViewById(R.id.btn_close_menu).setOnClickListener(this);
		this.menuContainer.findViewById(R.id.btn_action_recorder).setOnClickListener(this);
		this.menuContainer.findViewById(R.id.btn_action_capture).setOnClickListener(this);
		this.menuContainer.findViewById(R.id.btn_action_main).setOnClickListener(this);
		this.menuContainer.findViewById(R.id.btn_action_showad).setOnClickListener(this);
	}

	/**
	 * Each field below belongs to this one listener instance, so the long-press flag, delete flag
	 * and baseline image size carry over between events of a single gesture.
	 */
	private void setMenuTouchListener() {
		this.circleView.findViewById(R.id.btn_menu).setOnTouchListener(new View.OnTouchListener() {
			long endTime = 0L;
			boolean isLongpressed = false;
			boolean delete = false;
			long pressTime = 0L;
			Handler mHandler = new Handler();
			// Fires 100 ms after ACTION_DOWN unless ACTION_UP cancels it first. It turns on
			// drag-to-remove mode and shows the remove target near the bottom centre.
			Runnable mLongPressed = new Runnable() {
				@Override
				public void run() {
					isLongpressed = true;
					RecordService.this.removeView.setVisibility(View.VISIBLE);
					RecordService.this.centerRemoveWidget();
				}
			};
			int initialImageWidth = 0;
			int initialImageHeight = 0;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {


				WindowManager.LayoutParams layoutParams =
					(WindowManager.LayoutParams)RecordService.this.circleView.getLayoutParams();
				// Raw coordinates are screen-based. The deltas stay correct even though the view
				// being touched moves with the finger.
				int x = (int)motionEvent.getRawX();
				int y = (int)motionEvent.getRawY();

				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						RecordService.this.circleView.findViewById(R.id.btn_menu).setAlpha(1.0F);
						this.pressTime = System.currentTimeMillis();
						this.mHandler.postDelayed(this.mLongPressed, 100L);
						// The remove image's current size is saved as the baseline. The 1.3× hover
						// enlargement is computed from it and restored to it.
						this.initialImageWidth = RecordService.this.removeImage.getLayoutParams().width;
						this.initialImageHeight = RecordService.this.removeImage.getLayoutParams().height;
						RecordService.this.initialTouchX = x;
						RecordService.this.initialTouchY = y;
						RecordService.this.initialX = layoutParams.x;
						RecordService.this.initialY = layoutParams.y;
						return true;
					}
					// If the circle is snapped onto the remove target on release, all three
					// windows are removed and the listener returns false through the break.
					// Otherwise the release is treated as a tap or a drop.
					case MotionEvent.ACTION_UP: {
						this.isLongpressed = false;
						RecordService.this.removeView.setVisibility(View.GONE);
						this.mHandler.removeCallbacks(this.mLongPressed);
						if (this.delete) {
							RecordService.this.removed = true;
							if (RecordService.this.circleView != null)
								RecordService.this.windowManager.removeView(RecordService.this.circleView);
							if (RecordService.this.removeView != null)
								RecordService.this.windowManager.removeView(RecordService.this.removeView);
							if (RecordService.this.menuContainer != null)
								RecordService.this.windowManager.removeView(RecordService.this.menuContainer);
							this.delete = false;
							break;
						}
						int deltaX = x - RecordService.this.initialTouchX;
						int deltaY = y - RecordService.this.initialTouchY;
						// A tap means the finger moved under 5 px on both axes and released within
						// 300 ms. For example, down at (100, 400) and up at (103, 402) after 200
						// ms opens or closes the menu.
						if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {
							this.endTime = System.currentTimeMillis();
							if (this.endTime - this.pressTime < 300L)
								RecordService.this.toggleMenu();
						}
						// Clamps the dropped y between 0 and the screen bottom minus the circle
						// height and 25 dp. With a 2000 px screen, a 150 px circle and a 75 px
						// offset, the largest y is 1775.
						int i = RecordService.this.initialY + deltaY;
						int j = RecordService.this.getMenuOffsetPx();
						if (i < 0)
							i = 0;
						else if (RecordService.this.circleView.getHeight() + j + i > RecordService.this.screenSize.y)
							i = RecordService.this.screenSize.y - (RecordService.this.circleView.getHeight() + j);
						layoutParams.y = i;
						this.delete = false;
						// The y written above is not applied here. The snap method reads the same
						// params object from circleView and calls updateViewLayout itself.
						RecordService.this.snapMenuToEdge(x);
						return true;
					}
					// The circle normally follows the finger at its start position plus the delta.
					// While in long-press mode, it is first tested against the remove hit zone.
					case MotionEvent.ACTION_MOVE: {
						int i = x - RecordService.this.initialTouchX;
						int j = y - RecordService.this.initialTouchY;
						int k = RecordService.this.initialX + i;
						int m = RecordService.this.initialY + j;
						if (this.isLongpressed) {
							// The hit zone spans ±1.3 image widths around the horizontal centre,
							// from row n to the bottom. On a 1080×2000 screen with a 100 px image
							// and a 75 px offset, that is x from 410 to 670 and y from 1570 down.
							i = RecordService.this.screenSize.x / 2 - (int)(this.initialImageWidth * 1.3);
							j = RecordService.this.screenSize.x / 2 + (int)(this.initialImageWidth * 1.3);
							int n = (int)(RecordService.this.screenSize.y - (this.initialImageWidth * 1.3 + RecordService.this.getMenuOffsetPx() * 4));
							if (x >= i && x <= j && y >= n) {
								// Dragged onto the remove target: snap the button onto it
								this.delete = true;
								i = (int)((RecordService.this.screenSize.x - this.initialImageHeight * 1.3D) / 2.0D);
								j = (int)(RecordService.this.screenSize.y - (this.initialImageWidth * 1.3 + RecordService.this.getMenuOffsetPx() * 4));
								// Height equal to the baseline means the image is not yet
								// enlarged. The grow step and remove-window move therefore happen
								// once per entry into the zone.
								if (RecordService.this.removeImage.getLayoutParams().height == this.initialImageHeight) {
									RecordService.this.removeImage.getLayoutParams().height = (int)(this.initialImageHeight * 1.3);
									RecordService.this.removeImage.getLayoutParams().width = (int)(this.initialImageWidth * 1.3);
									WindowManager.LayoutParams layoutParams1 = (WindowManager.LayoutParams)RecordService.this.removeView.getLayoutParams();
									layoutParams1.x = i;
									layoutParams1.y = j;
									RecordService.this.windowManager.updateViewLayout(RecordService.this.removeView, layoutParams1);
								}
								// Centres the circle on the remove window. The break then skips
								// the follow-finger update below, so the circle stays locked there
								// while the finger is inside the zone.
								layoutParams.x = i + (RecordService.this.removeView.getWidth() - RecordService.this.circleView.getWidth()) / 2;
								layoutParams.y = j + (RecordService.this.removeView.getHeight() - RecordService.this.circleView.getHeight()) / 2;
								RecordService.this.windowManager.updateViewLayout(RecordService.this.circleView, layoutParams);
								break;
							} else {
								// On leaving the zone, the image goes back to its baseline size
								// and the remove window returns to its normal spot. The circle
								// then follows the finger again.
								this.delete = false;
								RecordService.this.removeImage.getLayoutParams().height = this.initialImageHeight;
								RecordService.this.removeImage.getLayoutParams().width = this.initialImageWidth;
								i = (RecordService.this.screenSize.x - this.initialImageWidth) / 2;
								j = RecordService.this.screenSize.y - (this.initialImageHeight + RecordService.this.getMenuOffsetPx() * 4);
								WindowManager.LayoutParams localLayoutParams = (WindowManager.LayoutParams)RecordService.this.removeView.getLayoutParams();
								localLayoutParams.x = i;
								localLayoutParams.y = j;
								RecordService.this.windowManager.updateViewLayout(RecordService.this.removeView, localLayoutParams);
							}
						}
						layoutParams.x = k;
						layoutParams.y = m;
						RecordService.this.windowManager.updateViewLayout(RecordService.this.circleView, layoutParams);
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Every branch first toggles the menu. The delayed actions wait 300 ms, the same length as the
	 * toggleMenu transition, before opening ProjectionActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.root_container:
			case R.id.btn_close_menu:
				toggleMenu();
				return;
			case R.id.btn_action_showad:
				toggleMenu();
				showAd();
				return;
			case R.id.btn_action_capture:
				toggleMenu();
				// Capture is offered only while not recording. For record, the check is inside
				// launchProjectionRecord, at the moment the delayed call runs.
				if (!recording)
					actionHandler.postDelayed(this::launchProjectionCapture, 300L);
				return;
			case R.id.btn_action_recorder:
				toggleMenu();
				actionHandler.postDelayed(this::launchProjectionRecord, 300L);
				return;
			case R.id.btn_action_main:
				toggleMenu();
				Intent intent = new Intent(RecordService.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RecordService.this.startActivity(intent);
				break;
		}
	}
	/**
	 * The flag is set before ProjectionActivity opens. Another record tap or notification
	 * startrecord arriving in the meantime is then ignored.
	 */
	private void launchProjectionRecord() {
		if (!recording) {
			recording = true;
			launchProjection(Boolean.valueOf(true));
		}
	}
	private void launchProjectionCapture() {
		launchProjection(Boolean.valueOf(false));
	}

    private void showAd() {
        // Only reads the loader; no ad is shown from here.
        InterstitialAd ad = adLoader;
    }

	/**
	 * Places the remove window at the horizontal centre, with four times the 25 dp offset below
	 * it. A 200×200 window on a 1080×2000 screen with a 75 px offset lands at (440, 1500).
	 */
	private void centerRemoveWidget() {
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.removeView.getLayoutParams();
		int i = (this.screenSize.x - this.removeView.getWidth()) / 2;
		int j = this.screenSize.y - (this.removeView.getHeight() + getMenuOffsetPx() * 4);
		layoutParams.x = i;
		layoutParams.y = j;
		this.windowManager.updateViewLayout(this.removeView, layoutParams);
	}

	/**
	 * Splits at the screen midpoint: on a 1080 px screen, x = 540 snaps left and x = 541 snaps
	 * right. Passing screenSize.x, as onConfigurationChanged does, always picks the right edge.
	 */
	private void snapMenuToEdge(int touchX) {
		if (touchX <= this.screenSize.x / 2) {
			this.menuOnLeft = true;
			snapMenuLeft(touchX);
		} else {
			this.menuOnLeft = false;
			snapMenuRight(touchX);
		}
	}

	/**
	 * Pins the circle to x = 0 and clamps y into the minMenuY to maxMenuY range. It then moves the
	 * menu so its centre lines up with the circle, and dims the button back to 0.6.
	 */
	private void snapMenuLeft(int touchX) {
		WindowManager.LayoutParams layoutParams =
				(WindowManager.LayoutParams)this.circleView.getLayoutParams();
		layoutParams.x = 0;
		if (layoutParams.y < this.minMenuY)
			layoutParams.y = this.minMenuY;
		else if (layoutParams.y > this.maxMenuY) {
			layoutParams.y = this.maxMenuY;
		}
		this.windowManager.updateViewLayout(this.circleView, layoutParams);


		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this.menuLayout);
		// Drops the close button's right anchor and ties its left side to the parent.
		constraintSet.clear(R.id.btn_close_menu, ConstraintSet.RIGHT);
		constraintSet.connect(R.id.btn_close_menu, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);


		constraintSet.applyTo(this.menuLayout);

		// This is the same centring formula as updateMenuLayout, but it uses the circle's clamped
		// current y instead of the starting 300.
		FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) this.menuLayout.getLayoutParams();
		if (isRtlLayout())
			layoutParams1.setMargins(0, layoutParams.y - this.menuLayout.getHeight() / 2 + this.circleView.getHeight() / 2, this.screenSize.x - this.menuLayout.getWidth(), 0);
		else
			layoutParams1.setMargins(0, layoutParams.y - this.menuLayout.getHeight() / 2 + this.circleView.getHeight() / 2, 0, 0);
		this.menuContainer.updateViewLayout(this.menuLayout, layoutParams1);
		this.circleView.findViewById(R.id.btn_menu).setAlpha(0.6F);
	}

	/**
	 * Mirrors snapMenuLeft: the circle's right edge meets the screen edge, and the close button is
	 * anchored to the right.
	 */
	private void snapMenuRight(int touchX) {
		WindowManager.LayoutParams layoutParams =
				(WindowManager.LayoutParams)this.circleView.getLayoutParams();
		layoutParams.x = this.screenSize.x - this.circleView.getWidth();
		if (layoutParams.y < this.minMenuY)
			layoutParams.y = this.minMenuY;
		else if (layoutParams.y > this.maxMenuY) {
			layoutParams.y = this.maxMenuY;
		}
		this.windowManager.updateViewLayout(this.circleView, layoutParams);


		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this.menuLayout);
		constraintSet.clear(R.id.btn_close_menu, ConstraintSet.LEFT);
		constraintSet.connect(R.id.btn_close_menu, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);


		constraintSet.applyTo(this.menuLayout);

		FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) this.menuLayout.getLayoutParams();
		// Outside RTL, a left margin of screen width minus menu width pushes the menu against the
		// right edge. In RTL only the top margin is set.
		if (isRtlLayout())
			layoutParams1.setMargins(0, layoutParams.y - this.menuLayout.getHeight() / 2 + this.circleView.getHeight() / 2, 0, 0);
		else
			layoutParams1.setMargins(this.screenSize.x - this.menuLayout.getWidth(), layoutParams.y - this.menuLayout.getHeight() / 2 + this.circleView.getHeight() / 2, 0, 0);
		this.menuContainer.updateViewLayout(this.menuLayout, layoutParams1);
		this.circleView.findViewById(R.id.btn_menu).setAlpha(0.6F);
	}

	// 25dp converted to pixels
	private int getMenuOffsetPx() {
		// The result is rounded up. At density 2.625, 25 dp gives 65.625, which becomes 66 px.
		return (int)Math.ceil(getApplicationContext().getResources().getDisplayMetrics().density * 25.0F);
	}

	/**
	 * Runs only while the overlays still exist. After the screen size is refreshed, the circle is
	 * pulled back inside the new bounds.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!this.removed) {

			updateScreenSize();
			WindowManager.LayoutParams layoutParams =
					(WindowManager.LayoutParams)this.circleView.getLayoutParams();
			// In landscape, a circle whose bottom plus the offset passes the new height is moved
			// up. A circle that is not on the left edge is then snapped to the right edge of the
			// new width.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (layoutParams.y + (this.circleView.getHeight() + getMenuOffsetPx()) > this.screenSize.y) {
					layoutParams.y = (this.screenSize.y - (this.circleView.getHeight() + getMenuOffsetPx()));
					this.windowManager.updateViewLayout(this.circleView, layoutParams);
				}
				if (layoutParams.x != 0 && layoutParams.x < this.screenSize.x)
					snapMenuToEdge(this.screenSize.x);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// In portrait, a circle left beyond the narrower width, from a right-edge
				// landscape position, is snapped back to the new right edge.
				if (layoutParams.x > this.screenSize.x)
					snapMenuToEdge(this.screenSize.x);
			}
		}
	}

	/**
	 * Closing animates to the closed constraints, mirrored when the circle is on the right.
	 * Opening shows the container and menu, hides the circle, and animates to the layout for that
	 * side. The 300 ms transition sets the timing that onClick waits for.
	 */
	private void toggleMenu() {
		ConstraintSet constraintSet = new ConstraintSet();
		AutoTransition autoTransition = new AutoTransition();
		autoTransition.setDuration(300L);
		autoTransition.addListener(new Transition.TransitionListener() {
			@Override
			public void onTransitionStart(@NonNull Transition transition) {
			}

			@Override
			public void onTransitionEnd(@NonNull Transition transition) {
				// menuOpen is read when the transition ends, not when it starts. A menu reopened
				// within the 300 ms is not hidden. The circle comes back only when no recording is
				// running.
				if (!RecordService.this.menuOpen) {
					RecordService.this.menuLayout.setVisibility(View.INVISIBLE);
					RecordService.this.menuContainer.setVisibility(View.INVISIBLE);
					if (!RecordService.recording)
						RecordService.this.circleView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTransitionCancel(@NonNull Transition transition) {}


			@Override
			public void onTransitionPause(@NonNull Transition transition) { }

			@Override
			public void onTransitionResume(@NonNull Transition transition) { }
		});
		if (this.menuOpen) {
			this.menuOpen = false;
			constraintSet.clone(this, R.layout.layout_menu_close);
			if (!this.menuOnLeft) {
				constraintSet.clear(R.id.btn_close_menu, ConstraintSet.LEFT);
				constraintSet.connect(R.id.btn_close_menu, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
			}
			TransitionManager.beginDelayedTransition(this.menuLayout, autoTransition);
			constraintSet.applyTo(this.menuLayout);
		} else {
			this.menuOpen = true;
			this.menuLayout.setVisibility(View.VISIBLE);
			this.menuContainer.setVisibility(View.VISIBLE);
			this.circleView.setVisibility(View.GONE);
			if (this.menuOnLeft)
				constraintSet.clone(getApplicationContext(), R.layout.layout_menu_open_left);
			else
				constraintSet.clone(getApplicationContext(), R.layout.layout_menu_open_right);
			TransitionManager.beginDelayedTransition(this.menuLayout, autoTransition);
			constraintSet.applyTo(this.menuLayout);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(this.mScreenOffReceiver);
		super.onDestroy();
	}

	public boolean isForeground() {
		return this.foreground;
	}

	/**
	 * Dispatches the action strings that the notification buttons and other callers send.
	 * START_STICKY asks the system to restart the service after it is killed; it is then called
	 * with a null Intent, which the null check skips.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && (intent.getAction() != null)) {
			switch (intent.getAction()) {
				case "com.dallavan.customnotification.action.startforeground":
					// While recording, the notification is not rebuilt, so the existing views and
					// their state stay in place.
					if (!recording)
						startForegroundNotification();
					foreground = true;
					break;
				case "com.dallavan.customnotification.action.startrecording":
					startRecording();
					break;
				case "com.dallavan.customnotification.action.pause":
					break;
				case "com.dallavan.customnotification.action.resume":
					break;
				case "com.dallavan.customnotification.action.PERMISSION_CAPTUER":
					// Closing system dialogs collapses the notification shade, so the projection
					// prompt and the screen to capture are not covered.
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					if (!recording)
						launchProjection(Boolean.valueOf(false));
					break;
				case "com.dallavan.customnotification.action.stoprecord":
					recording = false;
					stopRecording();
					break;
				case "com.dallavan.customnotification.action.play":
					recording = false;
					circleView.setVisibility(View.VISIBLE);
					break;
				case "com.dallavan.customnotification.action.VISIBLE_VIEW":
					showMenuButton();
					break;
				case "com.dallavan.customnotification.action.capture":
					startCapture();
					break;
				case "com.dallavan.customnotification.action.stopforeground":
					ScreenRecordPrefs.setOpenAgain(this, false);
					// While recording, only the reopen preference and the shade are touched. When
					// idle, the service stops, and the overlays are removed unless the user
					// already dropped them on the remove target.
					if (!recording) {
						stopForeground(true);
						stopSelf();
						ScreenRecordPrefs.setOpenAgain(this, true);
						if (!removed) {
							if (circleView != null)
								windowManager.removeView(circleView);
							if (removeView != null)
								windowManager.removeView(removeView);
							if (menuContainer != null)
								windowManager.removeView(menuContainer);
						}
						removed = false;
					}
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					break;
				case "com.dallavan.customnotification.action.startrecord":
					if (!recording) {
						recording = true;
						launchProjection(Boolean.valueOf(true));
					}
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					break;
				case "com.dallavan.customnotification.action.next":
					Intent mainIntent = new Intent(RecordService.this, MainActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RecordService.this.startActivity(mainIntent);
					break;
			}
		}
		return Service.START_STICKY;
	}

	/**
	 * Changes only the inner button, which startCapture hid; the circle window's own visibility is
	 * left alone.
	 */
	private void showMenuButton() {
		this.circleView.findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);
	}

	private void startCapture() {
		// A new capturer is built for each capture request, from the current static projection.
		this.screenCapturer = new ScreenCapturer(this, projection);
		// Hides the button before capturing so it is left out of the image; the VISIBLE_VIEW
		// action makes it visible again.
		this.circleView.findViewById(R.id.btn_menu).setVisibility(View.INVISIBLE);
		this.screenCapturer.capture();
	}

	public void showMenuCircle() {
		this.circleView.setVisibility(View.VISIBLE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Builds the notification manager and both RemoteViews that updateNotificationState and
	 * timerRunnable rely on. Each button gets a PendingIntent that sends its action back to this
	 * service's onStartCommand, or opens MainActivity.
	 */
	private void startForegroundNotification() {
		PendingIntent pendingIntentMain;
		PendingIntent pendingIntentStop;
		PendingIntent pendingIntent;
		PendingIntent stopForeground;
		PendingIntent pendingIntentCapture;
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		this.collapsedView = new RemoteViews(getPackageName(), R.layout.status_bar);
		this.expandedView = new RemoteViews(getPackageName(), R.layout.notification_controller_expand);
		pendingIntentMain = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).setAction("com.dallavan.customnotification.action.main")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), 0);
		pendingIntentStop = PendingIntent.getService(this, 0, new Intent(this, RecordService.class).setAction("com.dallavan.customnotification.action.stoprecord"), 0);
		pendingIntentCapture = PendingIntent.getService(this, 0, new Intent(this, RecordService.class).setAction("com.dallavan.customnotification.action.PERMISSION_CAPTUER"), 0);
		pendingIntent = PendingIntent.getService(this, 0, new Intent(this, RecordService.class).setAction("com.dallavan.customnotification.action.startrecord"), 0);
		PendingIntent.getService(this, 0, new Intent(this, RecordService.class).setAction("com.dallavan.customnotification.action.pause"), 0);
		PendingIntent.getService(this, 0, new Intent(this, RecordService.class).setAction("com.dallavan.customnotification.action.resume"), 0);
		stopForeground = PendingIntent.getService(this, 0, new Intent(this, RecordService.class).setAction("com.dallavan.customnotification.action.stopforeground"), 0);
		this.collapsedView.setOnClickPendingIntent(R.id.status_bar_icon, pendingIntentMain);
		this.collapsedView.setOnClickPendingIntent(R.id.exit_btn, stopForeground);
		this.expandedView.setOnClickPendingIntent(R.id.close_btn, stopForeground);
		this.collapsedView.setOnClickPendingIntent(R.id.record_btn, pendingIntent);
		this.collapsedView.setOnClickPendingIntent(R.id.capture_btn, pendingIntentCapture);
		this.expandedView.setOnClickPendingIntent(R.id.menu_btn, pendingIntentMain);
		this.expandedView.setOnClickPendingIntent(R.id.stop_btn, pendingIntentStop);
		this.collapsedView.setOnClickPendingIntent(R.id.stop_expanview, pendingIntentStop);
		this.expandedView.setOnClickPendingIntent(R.id.capture_btn, pendingIntentCapture);
		this.expandedView.setOnClickPendingIntent(R.id.start_btn, pendingIntent);
		// From Android O, a notification needs a channel. This one is low importance, with no
		// vibration and no badge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			notificationChannel.enableVibration(false);
			notificationChannel.setShowBadge(false);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
			this.notification = new Notification.Builder(this, CHANNEL_ID)
					.setOnlyAlertOnce(true)
					.build();
		} else {
			this.notification = new Notification.Builder(this)
					.setOnlyAlertOnce(true)
					.build();
		}

		// The custom views, ongoing flag, icon and content intent are set as fields on the built
		// notification. Id 101 is reused by the timer and state updates, so they replace this same
		// notification.
		this.notification.contentView = this.collapsedView;
		this.notification.bigContentView = this.expandedView;
		this.notification.flags = Notification.FLAG_ONGOING_EVENT;
		this.notification.icon = R.drawable.ic_video;
		this.notification.contentIntent = pendingIntentMain;
		this.notification.priority = Notification.PRIORITY_MAX;
		startForeground(101, this.notification);
	}

	/**
	 * With the countdown preference on, showCountdown starts the recorder and timer after three
	 * ticks. Otherwise they start at once. Either way the menu is closed and the circle and menu
	 * container are hidden while recording.
	 */
	private void startRecording() {
		this.recording = true;
		this.screenRecorder = new ScreenRecorder(this, projection);
		if (ScreenRecordPrefs.getCount(this)) {
			showCountdown(this.inflater);
		} else {
			this.screenRecorder.startRecording();
			this.recording = true;
			updateNotificationState(true);
			startTimer();
		}
		if (this.menuOpen)
			toggleMenu();
		this.circleView.setVisibility(View.GONE);
		this.menuContainer.setVisibility(View.GONE);
		instance = this;
	}

	/**
	 * The filter matches only the screen-off broadcast, for the receiver registered in onCreate.
	 */
	public IntentFilter createScreenOffFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		return filter;
	}

	public boolean isRecordingActive() {
		return this.recording;
	}

	private void showCountdown(LayoutInflater layoutInflater) {
		// The countdown overlay covers the screen without taking focus. It stays until the
		// runnable below removes it, when the count reaches 0.
		this.countdownView = ((FrameLayout) layoutInflater.inflate(R.layout.countdown_layout, null));
		final TextView countdownText = this.countdownView.findViewById(R.id.count_downt);
		int typeLayoutParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, typeLayoutParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		this.windowManager.addView(this.countdownView, layoutParams);
		this.countdownHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The overlay shows 3 from its layout; each tick, 1 s apart, shows the next number,
				// 2 then 1. When the counter reaches 0, recording starts 3 s after the request. The
				// counter is reset to 3 for the next countdown.
				countdownText.setText("" + RecordService.this.countdownSeconds);
				RecordService.this.countdownSeconds --;
				if (RecordService.this.countdownSeconds <= 0) {
					RecordService.this.screenRecorder.startRecording();
					RecordService.this.updateNotificationState(true);
					RecordService.this.countdownHandler.removeCallbacks(this);
					RecordService.this.windowManager.removeView(RecordService.this.countdownView);

					RecordService.this.startTimer();
					RecordService.this.countdownSeconds = 3;
				} else {
					countdownText.setText("" + RecordService.this.countdownSeconds);
					RecordService.this.countdownHandler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	/**
	 * Elapsed time uses uptimeMillis, which does not advance during deep sleep. Each run writes
	 * the time into both views, reposts notification 101, and schedules itself again 1 s later
	 * until stopTimer removes it.
	 */
	private Runnable timerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			elapsedTime = SystemClock.uptimeMillis() - startTime;
			expandedView.setTextViewText(R.id.time_count, RecordService.formatTime(elapsedTime));
			collapsedView.setTextViewText(R.id.time_count, RecordService.formatTime(elapsedTime));
			notificationManager.notify(101, notification);
			timerHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Resets the start point so each recording counts from 00:00:00. The zero delay shows the
	 * first value right away.
	 */
	public void startTimer()
	{
		this.startTime = SystemClock.uptimeMillis();
		this.timerHandler.postDelayed(this.timerRunnable, 0);
	}

	public void stopTimer()
	{
		this.timerHandler.removeCallbacks(this.timerRunnable);
	}

	/**
	 * Does nothing until a recorder has been created. The timer is stopped first so that no tick
	 * reposts the recording view after the notification is switched back to its idle state.
	 */
	public void stopRecording() {
		if (this.screenRecorder != null) {
			if (this.timerHandler != null)
				stopTimer();
			this.screenRecorder.finishRecording();
			this.recording = false;
			updateNotificationState(false);
			showMenuCircle();
			// Tells the registered EventBus listener that a finished recording is available to
			// refresh.
			EventBus.getInstance().getListener().onRefresh();
		}
	}

	/**
	 * Swaps the stop and start control groups in both views, then reposts notification 101 so the
	 * change appears.
	 */
	public void updateNotificationState(boolean isRecording) {
		if (isRecording) {
			this.expandedView.setViewVisibility(R.id.view_stop_record, View.VISIBLE);
			this.expandedView.setViewVisibility(R.id.view_star_record, View.INVISIBLE);
			this.collapsedView.setViewVisibility(R.id.visible_view, View.INVISIBLE);
			this.collapsedView.setViewVisibility(R.id.view_stop_record, View.VISIBLE);
			this.notificationManager.notify(101, this.notification);
		} else {
			this.expandedView.setViewVisibility(R.id.view_stop_record, View.INVISIBLE);
			this.expandedView.setViewVisibility(R.id.view_star_record, View.VISIBLE);
			this.collapsedView.setViewVisibility(R.id.visible_view, View.VISIBLE);
			this.collapsedView.setViewVisibility(R.id.view_stop_record, View.INVISIBLE);
			this.notificationManager.notify(101, this.notification);
		}
	}

	/**
	 * The cmd extra is true for recording and false for capture. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the activity is started from a service context.
	 */
	private void launchProjection(Boolean start) {
		Intent projectionIntent = new Intent(this, ProjectionActivity.class);
		projectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		projectionIntent.putExtra("cmd",start);
		startActivity(projectionIntent);
	}
}
