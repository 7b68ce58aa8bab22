/*
 * Robolectric tests of the video player and of the floating-player service: playing a row,
 * stepping with Next and Previous, handing a video on to a popup window or to background playback,
 * and the controls of that window and of the notification. Robolectric starts neither activities
 * nor services from intents. The helpers therefore rebuild the player from the recorded activity
 * intent and create the service from the recorded service intent, keeping its controller so the
 * @After method can destroy it. The floating window is found among the views the window manager
 * holds, and the notification is inflated afresh from its remote views each time it is checked.
 */
package com.uk.uhdfastvideo.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.uk.uhdfastvideo.hdvideoplayer.Activities.MainActivity;
import com.uk.uhdfastvideo.hdvideoplayer.Activities.VideoPlayerActivity;
import com.uk.uhdfastvideo.hdvideoplayer.floating.FloatWindowService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

public class PlayerTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startService and still null in tests that start no service, which is why stopService
     * checks it.
     */
    private ServiceController<FloatWindowService> serviceController;

    @After
    public void stopService() {
        if (serviceController != null) {
            serviceController.destroy();
        }
    }

    /** The user opens Home and taps the row; the player opens with the intent that the app sent. */
    private VideoPlayerActivity play(int row) {
        MainActivity activity = Device.startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        Device.idle();
        Device.tap(Device.list(activity), row);
        // The tap only records the player's intent, so the player is built from it and taken
        // through setup by hand.
        return Robolectric.buildActivity(VideoPlayerActivity.class, nextStartedActivity()).setup().get();
    }

    /** The user plays the row and chooses Popup or Background; the service starts as the app asked. */
    private FloatWindowService handOn(int row, String control) {
        // With the overlay permission granted first, Popup starts the service instead of opening
        // the overlay settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        VideoPlayerActivity player = play(row);
        Device.click(player.getWindow().getDecorView(), control);
        return startService(shadowOf(app).getNextStartedService());
    }

    private FloatWindowService startService(Intent intent) {
        // Runs create, then onStartCommand with flags 0 and start id 1; press later uses start id
        // 2.
        serviceController = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
        return serviceController.get();
    }

    private static ShadowVideoView videoOn(View screen) {
        return shadowOf(Device.find(screen, VideoView.class));
    }

    private String uriOf(String path) {
        return Uri.fromFile(file(path)).toString();
    }

    /** The floating player's window, or null when none is shown. */
    private View floatingWindow() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Any view the app added through the window manager is a candidate; the one holding
        // R.id.playlin is taken as the floating player.
        for (View window : windowManager.getViews()) {
            if (window.findViewById(R.id.playlin) != null) {
                return window;
            }
        }
        return null;
    }

    private String stoppedService() {
        // Each call takes the next recorded stop off Robolectric's queue, so two calls in one test
        // check two separate stops.
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    private static void setRunning(Context context) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, FloatWindowService.class);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Makes the activity manager report FloatWindowService as running, so any lookup of
        // running services finds it.
        shadowOf(activityManager).setServices(Collections.singletonList(running));
    }

    @Test
    public void tappingARowStopsTheFloatingPlayerAndPlaysTheVideoUnderItsTitle() {
        setRunning(app);
        VideoPlayerActivity player = play(1);
        // Because setRunning reported the service as running, tapping a row is expected to stop it
        // before the player opens.
        assertEquals(FloatWindowService.class.getName(), stoppedService());
        assertEquals("Beta", player.getTitle());
        assertEquals(uriOf("Movies/Beta.mp4"), videoOn(player.getWindow().getDecorView()).getVideoURIString());
        assertEquals(ShadowVideoView.START, videoOn(player.getWindow().getDecorView()).getCurrentVideoState());
    }

    @Test
    public void nextAndPreviousPlayTheNeighboursAndWrapAtTheEnds() {
        VideoPlayerActivity player = play(0);
        // From Alpha, the first Home row, Previous wraps to the last row, Gamma; two Nexts then go
        // from Gamma to Alpha to Beta.
        Device.click(player.getWindow().getDecorView(), "Previous");
        assertEquals("Gamma", player.getTitle());
        assertEquals(uriOf("Clips/Gamma.mp4"), videoOn(player.getWindow().getDecorView()).getVideoURIString());
        Device.click(player.getWindow().getDecorView(), "Next");
        Device.click(player.getWindow().getDecorView(), "Next");
        assertEquals("Beta", player.getTitle());
    }

    @Test
    public void playInTheSelectionBarPlaysTheSelectedVideo() {
        MainActivity activity = Device.startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        Device.idle();
        // The long press selects row 2, Delta, and opens the selection bar whose Play starts the
        // player.
        Device.longPress(Device.list(activity), 2);
        Device.click(activity.getWindow().getDecorView(), "Play");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, nextStartedActivity()).setup().get();
        assertEquals("Delta", player.getTitle());
    }

    @Test
    public void popupAsksForTheOverlayPermissionThenHandsOnTheVideoAtItsTime() {
        VideoPlayerActivity player = play(1);
        Device.click(player.getWindow().getDecorView(), "Popup");
        // Without the overlay permission, Popup opens only the settings screen;
        // getNextStartedService gives null because no service was started.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The seek position travels in the service intent: pos is the Home row 1, pop and seek are
        // true, and timetoseek is 5000 ms.
        Device.find(player.getWindow().getDecorView(), VideoView.class).seekTo(5000);
        Device.click(player.getWindow().getDecorView(), "Popup");
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(1, intent.getIntExtra("pos", -1));
        assertTrue(intent.getBooleanExtra("pop", false) && intent.getBooleanExtra("seek", false));
        assertEquals(5000, intent.getLongExtra("timetoseek", 0));
        assertTrue(player.isFinishing());
    }

    @Test
    public void popupWindowPlaysPausesMovesAndReopensThePlayer() throws InterruptedException {
        handOn(1, "Popup");
        View window = floatingWindow();
        assertEquals(uriOf("Movies/Beta.mp4"), videoOn(window).getVideoURIString());
        View play = window.findViewById(R.id.playlin);
        // playlin toggles pause and play, swapping its background between the play and pause
        // icons.
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, videoOn(window).getCurrentVideoState());
        assertEquals(R.drawable.apollo_holo_dark_play, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        assertEquals(ShadowVideoView.START, videoOn(window).getCurrentVideoState());
        assertEquals(R.drawable.apollo_holo_dark_pause, shadowOf(play.getBackground()).getCreatedFromResId());

        View floatView = ((FrameLayout) window.findViewById(R.id.videoView).getParent());
        long downTime = SystemClock.uptimeMillis();
        // A drag from (0,0) to (100,60) moves the window by that offset, so its layout position
        // becomes x 100, y 60.
        floatView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(200);
        floatView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, 100, 60, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(60, params.y);

        // popuplin reopens the full player at the same index, 1, stops the service and removes the
        // window.
        window.findViewById(R.id.popuplin).performClick();
        assertEquals(1, nextStartedActivity().getBundleExtra("video_info").getInt("video_index"));
        assertEquals(FloatWindowService.class.getName(), stoppedService());
        assertNull(floatingWindow());
    }

    @Test
    public void cancelClosesThePopupWindowAndStopsTheService() {
        handOn(0, "Popup");
        floatingWindow().findViewById(R.id.cancel).performClick();
        assertNull(floatingWindow());
        assertEquals(FloatWindowService.class.getName(), stoppedService());
    }

    @Test
    public void aPlainUriPlaysInThePopupWindow() {
        startService(new Intent(app, FloatWindowService.class).putExtra("pos", -1).putExtra("pop", true)
                .putExtra("uri", file("Clips/Gamma.mp4").getPath()));
        assertEquals(file("Clips/Gamma.mp4").getPath(), videoOn(floatingWindow()).getVideoURIString());
        assertEquals(ShadowVideoView.START, videoOn(floatingWindow()).getCurrentVideoState());
    }

    /** The notification as it shows now. */
    private View notificationOf(FloatWindowService service) {
        // Applies the last foreground notification's remote views to a new FrameLayout, so each
        // call shows the notification as last posted.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(service, new FrameLayout(service));
    }

    /** The user presses a control of the notification; the service gets what it sends. */
    private void press(FloatWindowService service, int control) {
        notificationOf(service).findViewById(control).performClick();
        // Clicking fires the control's pending intent, which Robolectric only records as a started
        // service; the test hands it to onStartCommand with start id 2.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
    }

    private String trackName(FloatWindowService service) {
        return ((TextView) notificationOf(service).findViewById(R.id.status_bar_track_name)).getText().toString();
    }

    @Test
    public void aPlainUriPlaysInTheBackgroundUnderItsFileName() {
        FloatWindowService service = startService(new Intent(app, FloatWindowService.class).putExtra("pos", -1)
                .putExtra("uri", file("Clips/Gamma.mp4").getPath()));
        assertEquals("Gamma.mp4", trackName(service));
    }

    @Test
    public void backgroundNotificationTogglesAdvancesOpensThePlayerAndCloses() {
        // Background starts the service with no floating window and names the video in the
        // notification.
        FloatWindowService service = handOn(0, "Background");
        assertNull(floatingWindow());
        assertEquals("Alpha", trackName(service));

        // Play pauses, so the control then shows the play icon; Next walks the Home order Alpha,
        // Beta, Delta.
        press(service, R.id.status_bar_play);
        ImageView play = notificationOf(service).findViewById(R.id.status_bar_play);
        assertEquals(R.drawable.apollo_holo_dark_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        press(service, R.id.status_bar_next);
        assertEquals("Beta", trackName(service));
        press(service, R.id.status_bar_next);
        assertEquals("Delta", trackName(service));

        // The notification body opens the player at the current index, 2 for Delta, and stops the
        // service.
        press(service, R.id.noti);
        assertEquals(2, nextStartedActivity().getBundleExtra("video_info").getInt("video_index"));
        assertEquals(FloatWindowService.class.getName(), stoppedService());
        // The service is reported as running again before collapse, whose press is also expected
        // to stop it.
        setRunning(service);
        press(service, R.id.status_bar_collapse);
        assertEquals(FloatWindowService.class.getName(), stoppedService());
    }
}
