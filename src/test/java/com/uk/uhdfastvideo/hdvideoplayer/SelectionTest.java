/*
 * Robolectric tests of multi-selection on the Home, History and folder lists. A long press opens a
 * bar with the count and Play, Details and Delete; taps then toggle rows, and clearing the last
 * selection closes the bar. The tests check the Details dialogs for one item and for several, and
 * the permission prompt and confirmation dialog of Delete. They also check what a deletion removes
 * from disk, the list and the media store, and that a deletion still finishes when the activity is
 * recreated while it runs. Video deletions confirm with "Delete", folder deletions with "OK".
 */
package com.uk.uhdfastvideo.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;

import com.uk.uhdfastvideo.hdvideoplayer.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectionTest extends AppTest {

    /** The app starts and the user opens a list from its menu. */
    private static MainActivity fromMenu(int item) {
        // Each call starts a new MainActivity, so two calls give two screens at once, which the
        // out-of-step test relies on.
        MainActivity activity = Device.startApp();
        shadowOf(activity).clickMenuItem(item);
        Device.idle();
        return activity;
    }

    private static MainActivity home() {
        return fromMenu(R.id.menu_home);
    }

    private static String dialogText() {
        return String.join("\n", Device.dialogTexts());
    }

    @Test
    public void longPressOpensTheBarAndTapsToggleUntilTheLastClosesIt() {
        MainActivity activity = home();
        RecyclerView list = Device.list(activity);
        Device.longPress(list, 0);
        assertTrue(Device.screen(activity).containsAll(Arrays.asList("1 selected", "Play", "Details", "Delete")));
        // The selected row's background colour differs from an unselected row's.
        assertNotEquals(((ColorDrawable) list.getChildAt(0).getBackground()).getColor(),
                ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        Device.tap(list, 2);
        assertTrue(Device.screen(activity).contains("2 selected"));
        // Play is shown for one selected video but not for two.
        assertFalse(Device.screen(activity).contains("Play"));

        // Tapping rows 0 and 2 again clears the selection and closes the bar, so the next tap on
        // row 2 plays that video instead of selecting it.
        Device.tap(list, 0);
        Device.tap(list, 2);
        assertFalse(Device.screen(activity).contains("Details"));
        Device.tap(list, 2);
        assertNotNull(nextStartedActivity());
    }

    @Test
    public void detailsShowOneVideoInFullAndSeveralAsCountAndTotalSize() {
        MainActivity activity = home();
        Device.longPress(Device.list(activity), 0);
        Device.click(activity.getWindow().getDecorView(), "Details");
        // A single selected video shows title, file name, path and size in full.
        assertTrue(dialogText().contains("Title : Alpha\n\nName : Alpha.mp4\n\nPath : " + file("Movies/Alpha.mp4")));
        assertTrue(dialogText().contains("Size : 2.0 KiB"));
        Device.clickInDialog("Ok");

        // The selection survives the dialog; adding Beta to Alpha gives 2.0 KiB plus 2.9 KiB,
        // about 4.9 KiB.
        Device.tap(Device.list(activity), 1);
        Device.click(activity.getWindow().getDecorView(), "Details");
        assertTrue(dialogText().contains("Selected Videos : 2\nTotal Size : 4.9 KiB"));
    }

    @Test
    public void deleteWithoutWriteAccessAsksForItAndDeletesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = home();
        Device.longPress(Device.list(activity), 0);
        Device.click(activity.getWindow().getDecorView(), "Delete");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With write access denied, Delete only asks for it and leaves the file and the four rows
        // untouched.
        assertTrue(file("Movies/Alpha.mp4").exists());
        assertEquals(4, Device.rows(activity).size());
    }

    @Test
    public void deleteVideosCancelKeepsThemAndDeleteRemovesRowsFilesAndMediaStoreRows() {
        MainActivity activity = home();
        // Selects Gamma (row 3) and Beta (row 1); Cancel keeps all four rows and the selection, so
        // Delete can be pressed again.
        Device.longPress(Device.list(activity), 3);
        Device.tap(Device.list(activity), 1);
        Device.click(activity.getWindow().getDecorView(), "Delete");
        Device.clickInDialog("Cancel");
        assertEquals(4, Device.rows(activity).size());

        Device.click(activity.getWindow().getDecorView(), "Delete");
        Device.clickInDialog("Delete");
        assertEquals(Arrays.asList("Alpha", "Delta"), Device.rows(activity));
        assertFalse(file("Movies/Beta.mp4").exists() || file("Clips/Gamma.mp4").exists());
        assertTrue(file("Movies/Alpha.mp4").exists());
        // Of the four media store rows, Alpha's and Delta's remain.
        assertEquals(2, mediaStoreRows());

        Device.pressBack(activity);
        // Clips lost its only video and is gone from the folder list, and Movies now counts 1.
        assertEquals(Arrays.asList("Movies", "1 videos", "Old", "1 videos"), Device.texts(Device.list(activity)));
    }

    private static void deleteRow(MainActivity activity, int row) {
        Device.longPress(Device.list(activity), row);
        Device.click(activity.getWindow().getDecorView(), "Delete");
        Device.clickInDialog("Delete");
    }

    @Test
    public void deletingFromHomeLeavesTheHistoryAlone() {
        MainActivity activity = home();
        // Plays Alpha then Beta, so History reads Beta, Alpha; deleting Alpha from Home leaves
        // both entries.
        playRows(activity, 0, 1);
        deleteRow(activity, 0);
        assertEquals(Arrays.asList("Beta", "Alpha"), Device.rows(fromMenu(R.id.menu_history)));
    }

    @Test
    public void aHistoryScreenOutOfStepWithTheStoredHistoryLogsToMintAndTheVideoIsStillDeleted() {
        playRows(home(), 0, 1);
        // Two History screens are open at once; the second deletes its row 1 first, then the
        // first, still showing the old rows, deletes its row 1 too.
        MainActivity first = fromMenu(R.id.menu_history);
        deleteRow(fromMenu(R.id.menu_history), 1);
        deleteRow(first, 1);
        assertFalse(file("Movies/Alpha.mp4").exists());
        assertTrue(ShadowLog.getLogsForTag("Mint").get(0).throwable instanceof IndexOutOfBoundsException);
    }

    /** The user confirms the deletion, and the screen turns before the deletion has run. */
    private static MainActivity turnWhileDeleting(ActivityController<MainActivity> controller, String confirm) {
        List<Runnable> tasks = new ArrayList<>();
        // Sending AsyncTask work into this list keeps the deletion from running until after the
        // activity has been recreated.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Device.click(controller.get().getWindow().getDecorView(), "Delete");
        Device.clickInDialog(confirm);
        // Recreating the activity, as a rotation would, happens before the queued deletion runs;
        // Device.idle then delivers its results to the new activity.
        controller.recreate();
        tasks.forEach(Runnable::run);
        Device.idle();
        return controller.get();
    }

    @Test
    public void deletionsFinishOnTheTurnedScreen() {
        // Built through a controller rather than Device.startApp, so that the activity can be
        // recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Device.idle();
        // Row 0 of the folder list is Clips; after the deletion, Movies and Old remain and Gamma's
        // file is gone.
        Device.longPress(Device.list(controller.get()), 0);
        assertEquals(Arrays.asList("Movies", "Old"), Device.rows(turnWhileDeleting(controller, "OK")));
        assertFalse(file("Clips/Gamma.mp4").exists());

        shadowOf(controller.get()).clickMenuItem(R.id.menu_home);
        Device.idle();
        // Home now lists Alpha, Beta and Delta, so row 1 is Beta.
        Device.longPress(Device.list(controller.get()), 1);
        assertEquals(Arrays.asList("Alpha", "Delta"), Device.rows(turnWhileDeleting(controller, "Delete")));
        assertFalse(file("Movies/Beta.mp4").exists());
    }

    @Test
    public void foldersLongPressOpensTheBarAndTapsToggleUntilTheLastClosesIt() {
        MainActivity activity = Device.startApp();
        // A long press on Movies and a tap on Clips make two selected; tapping both again closes
        // the bar, so the last tap on Movies opens it.
        Device.longPress(Device.list(activity), 1);
        assertTrue(Device.screen(activity).contains("1 selected"));
        Device.tap(Device.list(activity), 0);
        assertTrue(Device.screen(activity).contains("2 selected"));

        Device.tap(Device.list(activity), 0);
        Device.tap(Device.list(activity), 1);
        assertFalse(Device.screen(activity).contains("Details"));
        Device.tap(Device.list(activity), 1);
        assertEquals("Movies", activity.getActionBar().getTitle());
    }

    @Test
    public void folderDetailsShowOneInFullAndSeveralAsCountAndTotalSize() {
        MainActivity activity = Device.startApp();
        Device.longPress(Device.list(activity), 0);
        Device.click(activity.getWindow().getDecorView(), "Details");
        // One folder shows name, path, video count and size; Clips holds a single 1000 B video.
        assertEquals(Arrays.asList("Clips", file("Clips").getPath(), "1", "1000 B", "OK"), Device.dialogTexts());
        Device.clickInDialog("OK");

        Device.tap(Device.list(activity), 1);
        Device.click(activity.getWindow().getDecorView(), "Details");
        // Clips and Movies together: 1000 B plus 2.0 KiB and 2.9 KiB comes to about 5.9 KiB.
        assertEquals(Arrays.asList("2", "5.9 KiB", "OK"), Device.dialogTexts());
    }

    @Test
    public void deleteFoldersCancelKeepsThemAndOkDeletesEveryVideoOfThem() {
        MainActivity activity = Device.startApp();
        // Selects Old (row 2) and Clips (row 0); the confirmation dialog is titled Delete Folder.
        Device.longPress(Device.list(activity), 2);
        Device.tap(Device.list(activity), 0);
        Device.click(activity.getWindow().getDecorView(), "Delete");
        assertEquals("Delete Folder", Device.dialogTexts().get(0));
        Device.clickInDialog("Cancel");
        assertEquals(3, Device.rows(activity).size());

        Device.click(activity.getWindow().getDecorView(), "Delete");
        Device.clickInDialog("OK");
        // OK deletes Gamma and Delta; Delta lives under Movies/Old, yet Movies' own files stay, so
        // Alpha and Beta are the two media store rows left.
        assertEquals(Arrays.asList("Movies"), Device.rows(activity));
        assertFalse(file("Clips/Gamma.mp4").exists() || file("Movies/Old/Delta.mp4").exists());
        assertTrue(file("Movies/Beta.mp4").exists());
        assertEquals(2, mediaStoreRows());
    }
}
