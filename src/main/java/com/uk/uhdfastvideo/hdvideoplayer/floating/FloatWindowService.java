/*
 * Plays a video either in a small window drawn over other apps or, when not in pop mode, in the
 * background under an ongoing foreground notification. onStartCommand first handles the
 * notification's actions (play/pause, next, open the full player, stop). Only when no popup player
 * is registered in Utils.exoVideoViewPop does it inflate the float view, read the position, uri,
 * seek and pop extras, wire the window's buttons and start playback. State is shared with the rest
 * of the app through statics in Utils (exoVideoViewPop, currentPos, videosListPopup), so the
 * shared player reference is cleared wherever the view is torn down. A touch listener drags the
 * window, animateFloatView slides it and opens or closes PopupHelper, and onDestroy releases the
 * player, removes the window and closes the cursor opened in onCreate.
 */
package com.uk.uhdfastvideo.hdvideoplayer.floating;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jarvanmo.exoplayerview.ui.ExoVideoView;
import com.jarvanmo.exoplayerview.ui.SimpleMediaSource;
import com.uk.uhdfastvideo.hdvideoplayer.Activities.VideoPlayerActivity;
import com.uk.uhdfastvideo.hdvideoplayer.R;
import com.uk.uhdfastvideo.hdvideoplayer.Utils.Utils;
import com.uk.uhdfastvideo.hdvideoplayer.models.Video;

import java.io.File;
import java.util.ArrayList;

public class FloatWindowService extends Service{
    /**
     * MediaStore video cursor over _ID, DATA, DISPLAY_NAME, SIZE and TITLE, with no filter or
     * sort. get_thumb and get_file_name read it by row position. It is static so the static
     * get_file_name can use it without an instance.
     */
    public static Cursor videoCursor;
    /**
     * Column index of _ID, as last resolved by get_thumb.
     */
    public static int videoColumnIndex;
    /**
     * Notification layout, built anew on each showNotification call.
     */
    public static RemoteViews views;
    private WindowManager windowManager;
    Notification status;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private View mFloatView;
    private LinearLayout mFloatViewContainer;
    private WindowManager.LayoutParams mFloatContainerParams;
    /**
     * Flipped by taps in the touch listener and cleared once a drag passes the movement threshold.
     */
    private boolean windowExpanded = false;
    /**
     * Window position saved by animateFloatView before sliding outward; used as the target when
     * sliding back.
     */
    private int beforeExpandX, beforeExpandY;
    private ScaleAnimation mScaleDownAnim;
    private ScaleAnimation mScaleUpAnim;
    private ExoVideoView exoVideoView;
    /**
     * Set only when the start intent's "pos" extra is -1, meaning a single uri is played instead
     * of a list entry.
     */
    private Uri uri = null;
    private Boolean seekFlag = false;
    private long timetoSeek = 0;
    /**
     * Index into videosList; -1 means the single uri is playing.
     */
    private int currentPos;
    private ArrayList<Video> videosList = new ArrayList<>();
    /**
     * True when the floating window is shown; false means playback runs with only the notification
     * visible.
     */
    private boolean pop;

    /**
     * Builds the notification and posts it with startForeground. Its buttons hold PendingIntents
     * that restart this service with the action strings handled in onStartCommand. It reads
     * exoVideoView, which is assigned in the setup block of onStartCommand, so it is only
     * meaningful after that block has run in this instance.
     */
    public void showNotification(){
        // Only the last path segment of the uri string is used, as the title. For example, a uri
        // ending in "/movies/clip.mp4" gives "clip.mp4".
        File uriFile = new File(String.valueOf(uri));

        //Set the notification content
        views = new RemoteViews(this.getPackageName(),R.layout.status_bar);
        views.setViewVisibility(R.id.status_bar_album_art, View.VISIBLE);

        Intent notificationIntent = new Intent(this, FloatWindowService.class);
        notificationIntent.setAction("com.marothiatechs.foregroundservice.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every PendingIntent here uses request code 0. They stay distinct because each intent has
        // its own action, which Intent.filterEquals compares.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        //
        Intent playIntent = new Intent(this, FloatWindowService.class);
        playIntent.setAction("com.marothiatechs.foregroundservice.action.play");
        PendingIntent pPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, FloatWindowService.class);
        nextIntent.setAction("com.marothiatechs.foregroundservice.action.next");
        PendingIntent pNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent exitIntent = new Intent(this, FloatWindowService.class);
        exitIntent.setAction("com.marothiatechs.foregroundservice.action.stopforeground");
        PendingIntent exitPendingIntent = PendingIntent.getService(this, 0, exitIntent,0);

        Intent intent = new Intent(this, FloatWindowService.class);
        intent.setAction("com.marothiatechs.foregroundservice.action.init");
        PendingIntent initPendingIntent = PendingIntent.getService(this, 0, intent,0);


        views.setOnClickPendingIntent(R.id.status_bar_play, pPlayIntent);
        views.setOnClickPendingIntent(R.id.status_bar_next, pNextIntent);
        views.setOnClickPendingIntent(R.id.noti, initPendingIntent);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, exitPendingIntent);

        views.setImageViewResource(R.id.status_bar_album_art, R.drawable.ic_launcher_round);

        // The button shows pause while the player is set to play when ready, and play otherwise.
        if (exoVideoView.getPlayWhenReady()){
            views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
        } else {
            views.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
        }

        // The title is the file's name for a raw uri (position -1), else the entry's title in
        // Utils.videosListPopup at currentPos.
        views.setTextViewText(R.id.status_bar_track_name, currentPos == -1 ? uriFile.getName() : Utils.videosListPopup.get(currentPos).getTitle());
        // The layout is set directly as contentView on the built notification. FLAG_ONGOING_EVENT
        // keeps it from being swiped away.
        status = new Notification.Builder(this)
                .build();
        status.contentView = views;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.mipmap.ic_launcher;
        status.contentIntent = pendingIntent;
        // Calling this again with the same id 101 replaces the posted notification. This is how
        // the play and next actions refresh the icon and title.
        startForeground(101, status);
    }
    /**
     * On DOWN the listener records the time, the window position and the finger position. A MOVE
     * more than 150 ms after DOWN shrinks the view, and from then on the window follows the
     * finger. UP restores the size and, if the finger moved under 10 px, toggles windowExpanded.
     * Example: window at (0,0), finger down at (100,100), finger moved to (160,130) after 200 ms
     * gives window (60,30).
     */
    private View.OnTouchListener mFloatViewTouchListener = new View.OnTouchListener() {
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
        private long pointerDownTimestamp = 0;
        private boolean shouldScaleUp = false;
        protected static final int MOVEMENT_THRESHOLD_PX = 10;
        protected static final long SCALE_DOWN_ANIM_THRESHOLD = 150L;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pointerDownTimestamp = System.currentTimeMillis();
                    initialX = mFloatContainerParams.x;
                    initialY = mFloatContainerParams.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:

                    // shouldScaleUp marks a shrunk, dragging view. It is reset here and the view
                    // grows back to full size.
                    if (shouldScaleUp) {
                        shouldScaleUp = !shouldScaleUp;
                        mFloatView.startAnimation(mScaleUpAnim);
                    }

                    windowManager.updateViewLayout(mFloatViewContainer, mFloatContainerParams);

                    // Treated as a tap only when both axes moved less than 10 px.
                    if (Math.abs(event.getRawX() - initialTouchX) < MOVEMENT_THRESHOLD_PX
                            && Math.abs(event.getRawY() - initialTouchY) < MOVEMENT_THRESHOLD_PX) {
                        // A tap while expanded slides the window back to its saved position, and
                        // the animation's end closes PopupHelper. A tap while collapsed only flips
                        // the flag.
                        if (windowExpanded) {
                            animateFloatView(mFloatContainerParams, true);
                        }
                        windowExpanded = !windowExpanded;

                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    int xOffset = (int) (event.getRawX() - initialTouchX);
                    int yOffset = (int) (event.getRawY() - initialTouchY);
                    // The view shrinks only once the press has lasted over 150 ms. Before that,
                    // moves do not reposition the window, because the layout update below is gated
                    // on shouldScaleUp.
                    if (!shouldScaleUp
                            && System.currentTimeMillis() - pointerDownTimestamp > SCALE_DOWN_ANIM_THRESHOLD) {
                        mFloatView.startAnimation(mScaleDownAnim);
                        shouldScaleUp = true;
                    }
                    // A move past 10 px on either axis counts as a drag, so the window is marked
                    // collapsed and any popup is closed.
                    if (Math.abs(xOffset) > MOVEMENT_THRESHOLD_PX || Math.abs(yOffset) > MOVEMENT_THRESHOLD_PX) {
                        windowExpanded = false;
                        PopupHelper.close();
                    }
                    if (shouldScaleUp) {
                        mFloatContainerParams.x = initialX + xOffset;
                        mFloatContainerParams.y = initialY + yOffset;
                        windowManager.updateViewLayout(mFloatViewContainer, mFloatContainerParams);
                    }
                    return true;
            }
            // Other actions, such as cancel, are not consumed.
            return false;
        }
    };

    /**
     * Uses currentPos directly as the row index into the shared MediaStore cursor and loads the
     * MINI_KIND thumbnail for that row's _ID. This leaves the cursor positioned on that row for
     * later reads.
     */
    public Bitmap get_thumb() {
        videoColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        videoCursor.moveToPosition(currentPos);

        long id = videoCursor.getLong(videoColumnIndex);

        ContentResolver crThumb = this.getApplicationContext().getContentResolver();
        return MediaStore.Video.Thumbnails.getThumbnail(crThumb, id,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    /**
     * Steps back with wraparound. For example, with 5 entries, position 0 becomes 4. When an
     * entry's file is missing, the method calls itself to try the entry before it.
     */
    private void loadPreviousVideo() {
        currentPos--;
        currentPos = currentPos < 0 ? videosList.size() - 1 : currentPos;
        File videoFile = new File(videosList.get(currentPos).getVideoPath());
        if (videoFile.exists()) {
            SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(videoFile)));
            mediaSource.setDisplayName(videosList.get(currentPos).getTitle());
            exoVideoView.play(mediaSource);
        } else {
            loadPreviousVideo();
        }

    }

    /**
     * Steps forward with wraparound. For example, with 5 entries, position 4 becomes 0. Entries
     * whose file is missing are skipped by a recursive call.
     */
    private void loadNextVideo() {
        currentPos++;
        currentPos = currentPos >= videosList.size() ? 0 : currentPos;
        File videoFile = new File(videosList.get(currentPos).getVideoPath());
        if (videoFile.exists()) {
            SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(videoFile)));
            mediaSource.setDisplayName(videosList.get(currentPos).getTitle());
            exoVideoView.play(mediaSource);
        } else {
            loadNextVideo();
        }
    }
    /**
     * Scans the services reported by ActivityManager, matches on the fully qualified class name,
     * and logs the result.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false+"");
        return false;
    }

    /**
     * Builds an intent for VideoPlayerActivity. Its "video_info" bundle holds "video_index" and
     * "video_list". FLAG_ACTIVITY_NEW_TASK is set because the intent is started from a service
     * context. The -1 branch also grants read and write uri permission.
     */
    public Intent openPop(Context context) {
        if (Utils.currentPos == -1) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            if (videosList.get(Utils.currentPos).getData() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", Utils.currentPos);
                bundle.putSerializable("video_list", videosList);
                intent.putExtra("video_info", bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            return intent;
        } else {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("video_index", Utils.currentPos);
            bundle.putSerializable("video_list", videosList);
            intent.putExtra("video_info", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if(action != null)
        {
            // The stop action is compared ignoring case, unlike the other actions. stopService
            // only asks the system to stop the service, so this method still runs to the end
            // before onDestroy.
            if(action.equalsIgnoreCase("com.marothiatechs.foregroundservice.action.stopforeground"))
            {
                boolean serviceRunning=isMyServiceRunning(FloatWindowService.class,getApplicationContext());
                if (serviceRunning) {
                    getApplicationContext().stopService(new Intent(getApplicationContext(),FloatWindowService.class));
                }
            }
        }

        if (action != null){

            // Toggles the shared player, then reposts the notification so the play/pause icon
            // matches the new state.
            if (action.equals("com.marothiatechs.foregroundservice.action.play")){
                if (Utils.exoVideoViewPop != null){//check is not null
                    Utils.exoVideoViewPop.playPuasePop();
                    showNotification();
                }
            }else if (action.equals("com.marothiatechs.foregroundservice.action.init")){
                startActivity(openPop(getApplicationContext()));
                stopService(new Intent(getApplicationContext(),FloatWindowService.class));
            }else if (action.equals("com.marothiatechs.foregroundservice.action.next")){
                // Position -1 is a single uri with no list to step through, so Next only shows a
                // toast.
                if (Utils.currentPos == -1){
                    Toast.makeText(this, "No song", Toast.LENGTH_SHORT).show();
                }else {
                    // The shared position is copied in first because loadNextVideo steps from
                    // currentPos, and copied back after, so the next Next, the notification's
                    // title and a tap on it follow the video now playing.
                    currentPos = Utils.currentPos;
                    loadNextVideo();
                    Utils.currentPos = currentPos;
                    showNotification();
                }
            }
        }
        // Setup runs only while no popup player is registered. A start that arrives while one is
        // playing only performs the action above, so no second window or player is created.
        if (Utils.exoVideoViewPop == null){
            initAnimations();

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // A view left from an earlier setup in this instance is removed before a new one is
            // inflated.
            if (mFloatView != null) {
                windowManager.removeView(mFloatView);
            }

            mFloatView = LayoutInflater.from(this).inflate(R.layout.float_view, null);
            // The window is 500 by 300 px and uses TYPE_PHONE so it draws above other apps.
            // FLAG_NOT_FOCUSABLE leaves key input and focus with the app beneath it.
            mFloatContainerParams = new WindowManager.LayoutParams(
                    500, 300,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            mFloatContainerParams.y = 0;
            mFloatContainerParams.x = 0;

            // "pos" -1 selects the "uri" extra; any other value indexes Utils.videosListPopup. The
            // position is copied to Utils.currentPos so the notification actions and window
            // buttons read the same index. Without extras, these fields keep their current values.
            if (intent.getExtras() != null) {
                if (intent.getIntExtra("pos", 0) == -1) {
                    uri = Uri.parse(intent.getStringExtra("uri"));
                }
                currentPos = intent.getIntExtra("pos", 0);//default
                videosList = Utils.videosListPopup;
                Utils.currentPos = currentPos;
                seekFlag = intent.getBooleanExtra("seek", false);
                pop = intent.getBooleanExtra("pop", false);
            }

            mFloatView.setOnTouchListener(mFloatViewTouchListener);

            // container holding the float view in the window
            mFloatViewContainer = new LinearLayout(this);
            mFloatViewContainer.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            // Only in pop mode is the container added to the window manager. Otherwise the
            // inflated view is never attached, and playback continues under the notification
            // posted at the end.
            if (pop) {
                windowManager.addView(mFloatViewContainer, mFloatContainerParams);
                mFloatViewContainer.addView(mFloatView);
            }


            // The view fades in from transparent and grows from almost zero size to full size over
            // 250 ms.
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(new AlphaAnimation(0f, 1f));
            animSet.addAnimation(new ScaleAnimation(0.001f, 1f, 0.001f, 1f));
            animSet.setDuration(250);
            mFloatView.startAnimation(animSet);
            exoVideoView = mFloatView.findViewById(R.id.videoView);
            // Publishing the player here makes the setup guard above skip later starts, and lets
            // the play action and the buttons reach it.
            Utils.exoVideoViewPop = exoVideoView;

            final LinearLayout playImg = mFloatView.findViewById(R.id.playlin);
            // Starts with the pause icon because playback begins below.
            playImg.setBackgroundResource(R.drawable.apollo_holo_dark_pause);
            playImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles playback, then picks the icon from the player's state after the
                    // toggle.
                    if (Utils.exoVideoViewPop != null) {
                        Utils.exoVideoViewPop.playPuasePop();
                        if (Utils.exoVideoViewPop.getPlayWhenReady()) {
                            playImg.setBackgroundResource(R.drawable.apollo_holo_dark_pause);
                        } else {
                            playImg.setBackgroundResource(R.drawable.apollo_holo_dark_play);
                        }

                    }
                }
            });
            // Releases and stops the player and clears the shared reference so a later start runs
            // setup again. It removes the window at once and nulls the views so onDestroy skips
            // its teardown, then stops the service.
            ImageView cancel = mFloatView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFloatView != null) {
                        Utils.exoVideoViewPop.releaseSelfPlayer();//then release
                        Utils.exoVideoViewPop.stop();
                        Utils.exoVideoViewPop = null;

                        windowManager.removeViewImmediate(mFloatViewContainer);
                        mFloatView = null;
                        mFloatViewContainer = null;
                    }
                    stopService(new Intent(FloatWindowService.this, FloatWindowService.class));
                }
            });

            // Hands playback over to the full player at the shared position and list, copying the
            // popup list into Utils.videosList. The popup player is released before the activity
            // starts.
            LinearLayout close = mFloatView.findViewById(R.id.popuplin);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FloatWindowService.this, VideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_index", Utils.currentPos);
                    bundle.putSerializable("video_list", Utils.videosListPopup);
                    intent.putExtra("video_info", bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utils.videosList = Utils.videosListPopup;
                    if (mFloatView != null) {
                        Utils.exoVideoViewPop.releaseSelfPlayer();//then release
                        Utils.exoVideoViewPop.stop();
                        Utils.exoVideoViewPop = null;

                        windowManager.removeViewImmediate(mFloatViewContainer);
                        mFloatView = null;
                        mFloatViewContainer = null;
                    }
                    startActivity(intent);
                    stopService(new Intent(FloatWindowService.this, FloatWindowService.class));

                }
            });


            // For a single uri, the display name is the last segment of the uri string. When
            // "seek" was set, the three-argument play call receives the "timetoseek" extra, which
            // defaults to 0.
            if (Utils.currentPos == -1){
                File videoFile = new File(String.valueOf(uri));
                SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(uri));
                mediaSource.setDisplayName(videoFile.getName());
                if (!seekFlag) {
                    exoVideoView.play(mediaSource);
                } else {
                    if (intent.getExtras() != null) {
                        timetoSeek = intent.getLongExtra("timetoseek", 0);
                    }
                    exoVideoView.play(mediaSource, true, timetoSeek);
                }

            }else {
                // A list entry plays only if its file exists. When the file is missing, nothing is
                // played here, unlike loadNextVideo, which moves on to the following entry.
                File videoFile = new File(videosList.get(currentPos).getVideoPath());
                if (videoFile.exists()) {
                    SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(videoFile)));
                    mediaSource.setDisplayName(videosList.get(currentPos).getTitle());
                    if (!seekFlag) {
                        exoVideoView.play(mediaSource);
                    } else {
                        if (intent.getExtras() != null) {
                            timetoSeek = intent.getLongExtra("timetoseek", 0);
                        }
                        exoVideoView.play(mediaSource, true, timetoSeek);
                    }

                }
            }

            // The notification is posted only when no floating window is shown.
            if (!pop) {
                showNotification();
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String[] proj = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.TITLE };
        FloatWindowService.videoCursor = this.getContentResolver().
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,
                        null, null);
    }


    /**
     * Returns the TITLE at row vidsNo of the shared cursor. It needs the cursor opened in onCreate
     * to still be open, and vidsNo must be a valid row.
     */
    public static String get_file_name(int vidsNo) {
        int titleColumnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
        videoCursor.moveToPosition(vidsNo);
        return videoCursor.getString(titleColumnIndex);
    }


    /**
     * Builds the 50 ms shrink to 85% and the 50 ms regrow that the touch listener plays at the
     * start and end of a drag.
     */
    private void initAnimations() {
        mScaleDownAnim = new ScaleAnimation(
                1.0f, 0.85f, // Start and end values for the X axis scaling
                1.0f, 0.85f); // Start and end values for the Y axis scaling
        mScaleDownAnim.setDuration(50);
        mScaleDownAnim.setFillEnabled(true);
        mScaleDownAnim.setFillAfter(true); // Needed to keep the result of the animation

        mScaleUpAnim = new ScaleAnimation(
                0.85f, 1.0f, // Start and end values for the X axis scaling
                0.85f, 1.0f); // Start and end values for the Y axis scaling
        mScaleUpAnim.setDuration(50);
        mScaleUpAnim.setFillEnabled(true);
        mScaleUpAnim.setFillAfter(true); // Needed to keep the result of the animation
    }

    /**
     * Slides the window with a custom Animation whose applyTransformation rewrites params each
     * frame. Going out, it saves the current position and heads for (width/2, -height/2); going
     * back, it returns to the saved position. Example on a 1080x1920 screen starting at (0,0):
     * distanceX is -540 and distanceY is 960, so the duration is 960/1920*400 = 200 ms, and at t=1
     * the window reaches (540,-960).
     */
    protected void animateFloatView(final WindowManager.LayoutParams params,
                                    final boolean toPreviousPosition) {
        int destinationY = -getResources().getDisplayMetrics().heightPixels / 2;
        int destinationX = getResources().getDisplayMetrics().widthPixels / 2;
        final int x = params.x;

        final int y = params.y;
        if (!toPreviousPosition) {
            beforeExpandX = x;
            beforeExpandY = y;
        }
        final int distanceX = params.x
                - (toPreviousPosition ? beforeExpandX : destinationX);

        final int distanceY = params.y
                - (toPreviousPosition ? beforeExpandY : destinationY);

        // The duration scales with the longer axis distance as a fraction of the screen height,
        // where a full screen height takes 400 ms.
        int duration = (int) (((float) Math.max(Math.abs(distanceX),
                Math.abs(distanceY)) / getResources().getDisplayMetrics().heightPixels) * 400.0F);
        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                params.x = (int) (x - distanceX * interpolatedTime);
                params.y = (int) (y - distanceY * interpolatedTime);
                windowManager.updateViewLayout(mFloatViewContainer, params);
            }
        };
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateInterpolator());
        // When the slide ends, returning closes PopupHelper, while going out shows it anchored to
        // the container.
        anim.setAnimationListener(new CustomAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (toPreviousPosition) {

                    PopupHelper.close();
                } else {
                    PopupHelper.show(FloatWindowService.this,
                            mFloatViewContainer);
                }
            }
        });

        // The animation runs on mFloatView only to get frame callbacks. The transform moves the
        // window through params and leaves the view's drawing unchanged.
        mFloatView.startAnimation(anim);
    }

    /**
     * No-op listener, so the anonymous subclass above only needs to override onAnimationEnd.
     */
    private class CustomAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }
    }

    /**
     * Teardown runs only if the view and container are still set, because the cancel and
     * full-player buttons already do it and then null both. The window is removed only in pop
     * mode, since only then was it added.
     */
    @Override
    public void onDestroy() {

        if (mFloatView != null && mFloatViewContainer != null) {
            exoVideoView.releaseSelfPlayer();//then release
            Utils.exoVideoViewPop = null;
            exoVideoView.stop();
            if (pop) {
                windowManager.removeViewImmediate(mFloatViewContainer);
            }
        }
        // The cursor queried in onCreate is closed here; the next creation queries a new one.
        if (videoCursor != null) {
            videoCursor.close();
        }

        super.onDestroy();
    }
}
