/*
 * Robolectric tests of FileListActivity's photo and video tabs, run on real files that the helpers
 * write under DCIM/SnakeCamera. Each test opens the activity, drives the lists through their
 * listeners, the chooser and confirmation dialogs and the options menu, then checks the files on
 * disk, the rows shown and the shared MyApplication lists. longPress, confirm and rename replay
 * the dialog steps a user takes, and menuShown reads the selection menu's state. swipe and shown
 * drive ShowPhotoActivity and tell which photo is on screen from the bitmap's width. The thumbnail
 * test holds the worker thread through ShadowLog so that a delete happens while a thumbnail is
 * being made.
 */
package com.evnedor.voltcraftsnakecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.Utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * Set by open, so each test works on the activity it started.
     */
    private FileListActivity files;

    private static File folder(String name) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SnakeCamera/" + name);
        // mkdirs does nothing when the folder exists, so it also serves as a lookup.
        folder.mkdirs();
        return folder;
    }

    /** saves photos as the app does, each as wide as the number in its name */
    private static void savePhotos(int... widths) throws IOException {
        for (int width : widths) {
            // A width of 10 writes w10.png, so a photo can be told apart by its decoded width
            // alone.
            try (FileOutputStream out = new FileOutputStream(new File(folder("image"), "w" + width + ".png"))) {
                Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private ListView open(int list) {
        files = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // Runs the posted main-thread work, such as fragment setup, before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list(list);
    }

    private ListView list(int id) {
        ListView list = files.findViewById(id);
        // Lays out the rows so getChildAt returns views; call it again after any change, since
        // earlier row views are stale.
        shadowOf(list).populateItems();
        return list;
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.list_item_name)).getText().toString();
    }

    private boolean menuShown() {
        Menu menu = shadowOf(files).getOptionsMenu();
        // Both selection menu items must always be shown or hidden together; only then does item 0
        // speak for the pair.
        assertEquals(menu.getItem(0).isVisible(), menu.getItem(1).isVisible());
        return menu.getItem(0).isVisible();
    }

    /** long-presses the row and picks an action: 0 rename, 1 delete, 2 select several, 3 open the folder */
    private void longPress(ListView list, int row, int action) {
        // The row number serves as both the position and the id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser must offer exactly the four actions listed above.
        assertEquals(4, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // The negative button is the one that carries "yes" in the fragment's dialogs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rename(ListView list, int row, String name) {
        longPress(list, row, 0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        confirm();
    }

    private void pressBack() {
        // Both the down and the up event are sent, as a real key press would.
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theImageTabListsSavedPhotosWithThumbnailsAndATapOpensTheViewer() throws Exception {
        // listFiles order is not fixed, so the row names are compared against listImage rather
        // than against a set order.
        savePhotos(10, 20);
        ListView list = open(R.id.lv_imagelist);
        assertFalse(menuShown());
        assertEquals(2, list.getCount());
        assertEquals(new File(MyApplication.listImage.get(1)).getName(), name(list, 1));
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.list_item_image);
        // Polls up to 100 times at 50 ms, about 5 seconds, while the image loader decodes off the
        // main thread and posts the result back.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        // Tapping the second row must start the viewer with index 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent viewer = shadowOf(files).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("imindex", -1));
    }

    @Test
    public void selectingSeveralDeletesOnlyTheCheckedPhotosAfterConfirmation() throws Exception {
        savePhotos(10, 20, 30);
        ListView list = open(R.id.lv_imagelist);
        longPress(list, 0, 2);
        assertTrue(menuShown());
        // Rows are rebuilt once selection mode starts, so the list is populated again.
        list = list(R.id.lv_imagelist);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.list_item_check).getVisibility());
        String checked = MyApplication.listImage.get(1);
        // Only the second row is checked; the first must survive.
        list.getChildAt(1).findViewById(R.id.list_item_check).performClick();

        shadowOf(files).clickMenuItem(R.id.action_deleteall);
        // Nothing is deleted until the dialog is confirmed.
        assertEquals(3, folder("image").list().length);
        confirm();
        assertFalse(new File(checked).exists());
        assertEquals(2, folder("image").list().length);
        assertEquals(2, list(R.id.lv_imagelist).getCount());
        assertFalse(menuShown());
        // After the delete the check boxes are hidden again.
        assertEquals(View.INVISIBLE, list(R.id.lv_imagelist).getChildAt(0).findViewById(R.id.list_item_check).getVisibility());
    }

    @Test
    public void selectionModeEndsByDeleteWithNothingCheckedByCancelAndByBackBeforeTheScreenCloses() throws Exception {
        savePhotos(10);
        ListView list = open(R.id.lv_imagelist);
        longPress(list, 0, 2);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing checked no new dialog opens (the latest is still the chooser), the menu
        // hides and the file stays.
        shadowOf(files).clickMenuItem(R.id.action_deleteall);
        assertFalse(menuShown());
        assertEquals(chooser, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, folder("image").list().length);

        longPress(list, 0, 2);
        shadowOf(files).clickMenuItem(R.id.action_cancle);
        assertFalse(menuShown());

        longPress(list, 0, 2);
        // The first back press only leaves selection mode; the second closes the screen.
        pressBack();
        assertFalse(menuShown());
        assertFalse(files.isFinishing());
        pressBack();
        assertTrue(files.isFinishing());
    }

    @Test
    public void aLongPressRenamesDeletesAndOpensTheFolderOfAPhoto() throws Exception {
        savePhotos(10, 20);
        ListView list = open(R.id.lv_imagelist);
        // The other photo's base name, so renaming row 0 to it hits an existing file and only
        // shows the toast.
        String other = new File(MyApplication.listImage.get(1)).getName().replace(".png", "");
        rename(list, 0, other);
        assertEquals(files.getString(R.string.file_rename_exists), ShadowToast.getTextOfLatestToast());

        rename(list, 0, "inside");
        assertTrue(new File(folder("image"), "inside.png").exists());
        assertEquals(new File(folder("image"), "inside.png").getPath(), MyApplication.listImage.get(0));
        assertEquals("inside.png", name(list(R.id.lv_imagelist), 0));

        longPress(list, 0, 3);
        // Opening the folder starts an activity whose data is the folder's file URI.
        assertEquals(Uri.fromFile(folder("image")), shadowOf(files).getNextStartedActivity().getData());

        longPress(list, 0, 1);
        confirm();
        assertFalse(new File(folder("image"), "inside.png").exists());
        assertEquals(1, list(R.id.lv_imagelist).getCount());
    }

    @Test
    public void theVideoTabListsMp4FilesPlaysThemAndRenamesThemAsMp4() throws Exception {
        new File(folder("video"), "clip.mp4").createNewFile();
        // A non-.mp4 file that the video tab must leave out.
        new File(folder("video"), "notes.txt").createNewFile();
        open(R.id.lv_imagelist);
        files.findViewById(R.id.tab_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen tab is disabled while it is the active one.
        assertFalse(files.findViewById(R.id.tab_video).isEnabled());
        ListView list = list(R.id.lv_videolist);
        assertEquals(1, list.getCount());
        assertEquals("clip.mp4", name(list, 0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(new File(folder("video"), "clip.mp4")), play.getData());

        // The rename adds .mp4 on its own, so "dive" becomes dive.mp4.
        rename(list, 0, "dive");
        assertTrue(new File(folder("video"), "dive.mp4").exists());
        assertEquals("dive.mp4", name(list(R.id.lv_videolist), 0));

        longPress(list, 0, 2);
        assertTrue(menuShown());
        pressBack();
        assertFalse(menuShown());
    }

    @Test
    public void deletingAVideoWhileItsThumbnailIsMadeKeepsTheOtherVideo() throws Exception {
        new File(folder("video"), "a.mp4").createNewFile();
        new File(folder("video"), "b.mp4").createNewFile();
        final Thread main = Thread.currentThread();
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final Thread[] worker = new Thread[1];
        // holds the thumbnail thread at its first log line until the delete is done
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                // Only the first line from a thread other than the test thread is held; later
                // lines and other threads pass through.
                if (Thread.currentThread() != main && worker[0] == null) {
                    worker[0] = Thread.currentThread();
                    reached.countDown();
                    try {
                        // Waits at most 5 seconds so a failed test cannot hang.
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
        String kept;
        try {
            open(R.id.lv_imagelist);
            files.findViewById(R.id.tab_video).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Ensures the worker is already held before the rows are read and the delete starts.
            assertTrue(reached.await(5, TimeUnit.SECONDS));
            ListView list = list(R.id.lv_videolist);
            kept = name(list, 1);
            // Deletes the first row while the worker is still between its steps.
            longPress(list, 0, 1);
            confirm();
            // Lets the worker go on, then waits up to 5 seconds for it to end.
            release.countDown();
            worker[0].join(5000);
        } finally {
            // Resets the stream in finally so later tests log as usual even if an assertion fails.
            ShadowLog.stream = null;
        }
        // Delivers what the worker posted to the main thread before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(R.id.lv_videolist);
        assertEquals(1, list.getCount());
        assertEquals(kept, name(list, 0));
        assertEquals(kept, folder("video").list()[0]);
        // as the screen's onDestroy does, so that the next test starts without the cached rows
        MyApplication.listBean.clear();
    }

    private void swipe(ShowPhotoActivity viewer, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        // Going from 300 to 50 sends moves at 237.5, 175, 112.5 and 50, 10 ms apart, and the up at
        // 50 ms, all at y 100.
        viewer.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int step = 1; step <= 4; step++) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, 100, 0));
        }
        viewer.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** the photo on screen, told by its width */
    private static String shown(ShowPhotoActivity viewer) {
        ImageView image = viewer.findViewById(R.id.imageview);
        // Works because savePhotos makes each photo as wide as the number in its name.
        return "w" + ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() + ".png";
    }

    @Test
    public void theViewerSwipesThroughThePhotosAndStopsAtTheEnds() throws Exception {
        savePhotos(10, 20, 30);
        ListView list = open(R.id.lv_imagelist);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Built from the intent the list started, so the viewer receives imindex 1.
        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = new File(MyApplication.listImage.get(i)).getName();
        }
        assertEquals(names[1], shown(viewer));
        swipe(viewer, 300, 50);
        assertEquals(names[2], shown(viewer));
        swipe(viewer, 300, 50);
        // At the last photo another left swipe keeps it on screen.
        assertEquals(names[2], shown(viewer));
        swipe(viewer, 50, 300);
        swipe(viewer, 50, 300);
        // Two right swipes step from index 2 back to 0.
        assertEquals(names[0], shown(viewer));
        swipe(viewer, 50, 300);
        assertEquals(names[0], shown(viewer));
        // At the first photo a full left swipe would move on; a 100 px drag must leave the photo
        // as it is.
        swipe(viewer, 300, 200);
        assertEquals(names[0], shown(viewer));
    }
}
