package com.uk.uhdfastvideo.hdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.uk.uhdfastvideo.hdvideoplayer.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The device's part, for the tests and the start runner: the media store with a row per video
 * file, the user's answer to the permission prompts, and the user's touches.
 */
public final class Device {

    /**
     * Only files with these extensions get a row, and each maps to its MIME type.
     */
    private static final Map<String, String> VIDEO_TYPES = Map.of(
            "mp4", "video/mp4", "3gp", "video/3gpp", "webm", "video/webm", "mkv", "video/x-matroska");

    private Device() {
    }

    /** Registers the media-store stand-in and adds a row for each video file under the folder. */
    public static void fillMediaStore(File folder) {
        // Registered under MediaStore.AUTHORITY, so the app's content resolver queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addVideos(folder);
    }

    private static void addVideos(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives no fixed order; sorting inserts rows in name order, so the tests are
        // repeatable.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            // Lower-cased so that .MP4 counts too.
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (file.isDirectory()) {
                // Subfolders are walked depth-first, so their rows follow the files that sort
                // before them.
                addVideos(file);
            } else if (VIDEO_TYPES.containsKey(extension)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Video.Media.SIZE, file.length());
                values.put(MediaStore.Video.Media.MIME_TYPE, VIDEO_TYPES.get(extension));
                // The media store keeps seconds, and lastModified gives milliseconds.
                values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
                RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /** The user allows storage access at the prompt. */
    public static void grantStoragePermissions() {
        // Both read and write are granted, so deletions can go through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches the app as the launcher does, and lets the screen settle. */
    public static MainActivity startApp() {
        // setup runs create, start, resume and visible, as a launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs what was posted to the main looper, such as fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list that the activity shows now. */
    public static RecyclerView list(Activity activity) {
        return find(activity.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The first text of each row that the activity lists: a video's title, a folder's name. */
    public static List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        // Only the rows laid out as children count; rows scrolled off screen are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).get(0));
        }
        return rows;
    }

    /** The texts on the activity's screen, its action bar included. */
    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : findAll(view, TextView.class)) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    /**
     * Back, as the platform's Activity.onBackPressed does it with fragments on the back stack:
     * Robolectric's own version finishes the activity at once.
     */
    public static void pressBack(Activity activity) {
        // An immediate pop, so the previous fragment's view exists on return.
        activity.getFragmentManager().popBackStackImmediate();
        idle();
    }

    public static void tap(RecyclerView list, int row) {
        // A zero hold makes an ordinary tap.
        touch(list, row, Duration.ofMillis(0));
    }

    public static void longPress(RecyclerView list, int row) {
        // Held for one second, longer than the platform's long-press timeout.
        touch(list, row, Duration.ofSeconds(1));
    }

    private static void touch(RecyclerView list, int row, Duration held) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        // The touch point is the row's centre in the list's coordinates, less any scroll.
        float y = child.getTop() + child.getHeight() / 2f - list.getScrollY();
        long downTime = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor advances the clock, so a long press fires during the hold.
        shadowOf(Looper.getMainLooper()).idleFor(held);
        long upTime = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, upTime, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click or long-click handlers and what they post run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The user presses the shown control that reads the text. */
    public static void click(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                // The first match in view-tree order wins.
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("Nothing reads " + text + " on screen: " + texts(root));
    }

    /** The texts of the dialog shown last. */
    public static List<String> dialogTexts() {
        // Only the dialog shown last is read.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    public static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        List<T> found = findAll(view, type);
        // Null when no shown view of the type exists.
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // isShown needs the view and all its ancestors to be visible, so hidden views are skipped.
        if (type.isInstance(view) && view.isShown()) {
            found.add((T) view);
        }
        // A preorder walk, so the results follow the view tree's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
