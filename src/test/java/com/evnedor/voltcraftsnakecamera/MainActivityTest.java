/*
 * Robolectric tests of MainActivity: the clock, connecting a USB camera, photos, recording, the
 * rotation panel, the settings result, the file list and leaving with back. Each test starts the
 * activity from the launch intent, fakes a camera with ShadowUsbManager and attach broadcasts, and
 * grants or withholds permissions through the application's shadow. idle runs both the main looper
 * and the activity's worker loopers, so a click's full effect is visible before the asserts, and
 * seconds moves the clock one second at a time for the timers. Results are read from view
 * visibility, background resources, toasts and the files saved under DCIM/SnakeCamera.
 */
package com.evnedor.voltcraftsnakecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.Utils.Entity;
import com.evnedor.voltcraftsnakecamera.Utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Kept so a test can check which activity the launcher intent names.
     */
    private Intent launch;

    /** starts the app the way the launcher does */
    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** runs what the main thread and the activity's worker thread have queued */
    private static void idle() {
        // Worker loopers run first, so what they post back to the main thread is handled in the
        // main idle that follows.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Loopers of threads that have ended are skipped.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** lets the clock run, a second at a time */
    private static void seconds(int count) {
        for (int i = 0; i < count; i++) {
            // One second per step lets each once-a-second timer fire at its own time instead of
            // all at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** a UVC camera is of device class 239, subclass 2 */
    private UsbDevice attach(int deviceClass, boolean hasPermission) {
        // The device class is part of the path, so devices of class 8 and 239 are distinct
        // devices.
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/" + deviceClass, 0x1234, 0x5678, deviceClass, 2, 1, "maker",
                "endoscope", "1.0", new UsbConfiguration[0], "1", false, false, false, false, true).build(new IUsbSerialReader.Default());
        // hasPermission decides whether the app already holds USB access to the device.
        shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, hasPermission);
        send(UsbManager.ACTION_USB_DEVICE_ATTACHED, camera);
        return camera;
    }

    private void send(String action, UsbDevice device) {
        activity.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    private void answerPermission(UsbDevice device, boolean granted) {
        // The permission answer is sent to this app's package only.
        activity.sendBroadcast(new Intent("com.serenegiant.USB_PERMISSION").setPackage(activity.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle();
    }

    private UsbDevice connect() {
        // Photos and videos are only saved with both permissions granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        UsbDevice camera = attach(239, true);
        click(R.id.bt_connectdevices);
        return camera;
    }

    private boolean overlaysShown() {
        int background = view(R.id.tv_background).getVisibility();
        // Both overlays must always have the same visibility; the check guards that before one
        // stands for both.
        assertEquals(background, view(R.id.tv_showdefaultconnect).getVisibility());
        return background == View.VISIBLE;
    }

    private static File[] saved(String folder) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "SnakeCamera/" + folder).listFiles();
        // A folder that is missing or unreadable counts as no files.
        return files == null ? new File[0] : files;
    }

    private int background(int id) {
        // The id of the drawable resource the view's background was made from.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void startShowsControlsOverlaysAndAClockRefreshedEveryFiveSeconds() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(overlaysShown());
        assertEquals(View.VISIBLE, view(R.id.bt_connectdevices).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bt_bmphoto).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ll_item_fliplist).getVisibility());
        // The clock shows hh:mm at start.
        assertEquals(DateFormat.format("hh:mm", System.currentTimeMillis()).toString(), text(R.id.tv_showTime));
        ((TextView) view(R.id.tv_showTime)).setText("");
        // Five seconds after the text is cleared it shows a time again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(R.id.tv_showTime).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void connectTapOpensTheCameraAndASecondTapClosesIt() {
        // A class 8 device is not a camera, so connecting leaves the overlays up.
        attach(8, true);
        click(R.id.bt_connectdevices);
        assertTrue(overlaysShown());
        connect();
        assertFalse(overlaysShown());
        click(R.id.bt_function);
        assertEquals(1, saved("image").length);

        // A second tap on connect closes the camera, after which the function button saves nothing
        // more.
        click(R.id.bt_connectdevices);
        click(R.id.bt_function);
        assertEquals(1, saved("image").length);
    }

    @Test
    public void connectWaitsForThePermissionAndARefusalLeavesTheCameraClosed() {
        UsbDevice camera = attach(239, false);
        click(R.id.bt_connectdevices);
        assertTrue(overlaysShown());
        // A refusal leaves the overlays up.
        answerPermission(camera, false);
        assertTrue(overlaysShown());

        // The grant must be recorded on the USB manager before the answer is sent.
        shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
        answerPermission(camera, true);
        assertFalse(overlaysShown());
    }

    @Test
    public void anAttachedCameraConnectsByItselfOnlyWhenTheScreenStartsAgain() {
        // Attaching alone does not connect; restarting the screen does.
        attach(239, true);
        assertTrue(overlaysShown());
        controller.pause().stop().restart().resume();
        idle();
        assertFalse(overlaysShown());
    }

    @Test
    public void unpluggingClosesTheCameraAndEndsARecording() {
        UsbDevice camera = connect();
        click(R.id.bt_select_photo_record);
        click(R.id.bt_function);
        // The counter starts at 00:01 on the first tap, so one second later it reads 00:02.
        seconds(1);
        assertEquals("00:02", text(R.id.tv_recordtime));

        send(UsbManager.ACTION_USB_DEVICE_DETACHED, camera);
        assertEquals(activity.getString(R.string.main_play_toast4), ShadowToast.getTextOfLatestToast());
        assertTrue(overlaysShown());
        assertEquals(View.VISIBLE, view(R.id.bt_setting).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bt_bmphoto).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tv_recordtime).getVisibility());
        // After unplugging the function button returns to its start-recording look.
        assertEquals(R.drawable.videoclick, background(R.id.bt_function));
        seconds(3);
        // The counter stopped with the camera.
        assertEquals("00:02", text(R.id.tv_recordtime));
        click(R.id.bt_function);
        // The folder ends with exactly one video file.
        assertEquals(1, saved("video").length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoIsSavedAndCarriesTheTimeOnlyWhenTheSettingIsOn() {
        connect();
        click(R.id.bt_function);
        assertEquals(activity.getString(R.string.main_play_toast6), ShadowToast.getTextOfLatestToast());
        Bitmap plain = BitmapFactory.decodeFile(saved("image")[0].getPath());
        assertEquals(640, plain.getWidth());
        // Without the stamp the corner pixel and one near the bottom left are alike.
        assertEquals(plain.getPixel(0, 0), plain.getPixel(30, 460));

        // The stamp is switched on through the stored setting, which the screen reads again when
        // it restarts.
        SharedPreferencesUtils.put(activity, Entity.NPPHOTO_MODLE, "0100200000");
        controller.pause().stop().restart().resume();
        idle();
        click(R.id.bt_function);
        File[] photos = saved("image");
        assertEquals(2, photos.length);
        // Of the two photos, the one whose name sorts later is taken as the stamped one.
        Bitmap stamped = BitmapFactory.decodeFile((photos[0].getName().compareTo(photos[1].getName()) > 0 ? photos[0] : photos[1]).getPath());
        boolean text = false;
        for (int x = 0; x < 640 && !text; x++) {
            // Any pixel differing in row 455 counts as drawn text.
            text = stamped.getPixel(x, 455) != plain.getPixel(x, 455);
        }
        assertTrue("no time stamp drawn", text);
    }

    @Test
    public void withoutStorageAndAudioPermissionNoPhotoIsTaken() {
        attach(239, true);
        click(R.id.bt_connectdevices);
        click(R.id.bt_function);
        // Without storage and audio permission a toast appears and nothing is saved.
        assertEquals(activity.getString(R.string.main_play_toast5), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved("image").length);
    }

    @Test
    public void videoModeChangesTheButtonsAndResetsAndHidesRotation() {
        click(R.id.bt_flip);
        click(R.id.bt_flipr);
        click(R.id.bt_select_photo_record);
        assertEquals(R.drawable.videoclick, background(R.id.bt_function));
        assertEquals(R.drawable.photochange, background(R.id.bt_select_photo_record));
        // Entering video mode resets the rotation to 0 and hides the panel.
        assertEquals(0f, view(R.id.camera_view_L).getRotation(), 0f);
        assertEquals(View.INVISIBLE, view(R.id.rl_ratation_bg).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ll_item_fliplist).getVisibility());

        click(R.id.bt_select_photo_record);
        assertEquals(R.drawable.photoclick, background(R.id.bt_function));
        assertEquals(R.drawable.videochange, background(R.id.bt_select_photo_record));
        // Back in photo mode the rotation panel shows again.
        assertEquals(View.VISIBLE, view(R.id.rl_ratation_bg).getVisibility());
    }

    @Test
    public void recordingCountsSecondsAndSavesAnMp4() {
        connect();
        click(R.id.bt_select_photo_record);
        click(R.id.bt_function);
        assertEquals(activity.getString(R.string.main_play_toast2), ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.bt_setting, R.id.bt_connectdevices, R.id.bt_filelist, R.id.bt_select_photo_record}) {
            assertEquals(View.INVISIBLE, view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, view(R.id.bt_bmphoto).getVisibility());
        assertEquals(R.drawable.videorecording, background(R.id.bt_function));
        // The counter shows 00:01 as soon as recording starts.
        assertEquals("00:01", text(R.id.tv_recordtime));
        seconds(2);
        assertEquals("00:03", text(R.id.tv_recordtime));
        click(R.id.bt_bmphoto);
        // A photo can be taken while recording.
        assertEquals(1, saved("image").length);

        click(R.id.bt_function);
        File[] videos = saved("video");
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertEquals(activity.getString(R.string.main_play_toast3), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.bt_setting).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bt_bmphoto).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tv_recordtime).getVisibility());

        click(R.id.bt_function);
        // A new recording starts the counter at 00:01 again.
        assertEquals("00:01", text(R.id.tv_recordtime));
    }

    @Test
    public void theRotationPanelTurnsAndMirrorsThePreview() {
        View preview = view(R.id.camera_view_L);
        click(R.id.bt_flip);
        assertEquals(View.VISIBLE, view(R.id.ll_item_fliplist).getVisibility());
        assertEquals(R.drawable.app_ui_main_block1, background(R.id.rl_ratation_bg));
        click(R.id.bt_flipr);
        assertEquals(90f, preview.getRotation(), 0f);
        click(R.id.bt_flipl);
        click(R.id.bt_flipl);
        // Right once then left twice gives 90 then -90.
        assertEquals(-90f, preview.getRotation(), 0f);
        click(R.id.bt_flip180);
        // Each 180 tap switches between -90 and 90.
        assertEquals(90f, preview.getRotation(), 0f);
        click(R.id.bt_flip180);
        assertEquals(-90f, preview.getRotation(), 0f);
        click(R.id.bt_flipud);
        click(R.id.bt_fliplr);
        assertEquals(-1f, preview.getScaleY(), 0f);
        // Each mirror button flips the sign of one scale.
        assertEquals(-1f, preview.getScaleX(), 0f);
        click(R.id.bt_flipud);
        assertEquals(1f, preview.getScaleY(), 0f);
        click(R.id.bt_flip);
        assertEquals(View.INVISIBLE, view(R.id.ll_item_fliplist).getVisibility());
        // Closing the panel also removes its background.
        assertEquals(null, view(R.id.rl_ratation_bg).getBackground());
    }

    private int[] measuredPreview() {
        View preview = view(R.id.camera_view_L);
        // The preview is measured in an exact 800 by 300 box.
        preview.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        return new int[] {preview.getMeasuredWidth(), preview.getMeasuredHeight()};
    }

    @Test
    public void settingsReturnTheVideoModeAndThePreviewFollowsIt() {
        // In the default video mode the preview takes 400 of the 800 pixels.
        assertEquals(400, measuredPreview()[0]);
        click(R.id.bt_setting);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), next.intent.getComponent().getClassName());

        click(R.id.bt_flip);
        click(R.id.bt_flipr);
        // Stored before the settings screen opens, so that screen returns mode 1.
        SharedPreferencesUtils.put(activity, Entity.VIDEO_MODLE, 1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        shadowOf(activity).receiveResult(next.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Mode 1 fills the whole 800 pixels, and the result also resets the rotation to 0.
        assertEquals(800, measuredPreview()[0]);
        assertEquals(0f, view(R.id.camera_view_L).getRotation(), 0f);

        // A result whose videomodle extra is 0 brings back the 400 by 300 preview.
        shadowOf(activity).receiveResult(next.intent, 0, new Intent().putExtra("videomodle", 0));
        assertEquals(400, measuredPreview()[0]);
        assertEquals(300, measuredPreview()[1]);
    }

    @Test
    public void theFileListNeedsTheStoragePermission() {
        click(R.id.bt_filelist);
        // Without storage permission a toast is shown and no activity starts.
        assertEquals(activity.getString(R.string.main_play_toastpremisssd), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.bt_filelist);
        assertEquals(FileListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        pressBack();
        // The first back press only shows the exit hint.
        assertEquals(activity.getString(R.string.main_play_toast7exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 3 seconds the hint has run out, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        pressBack();
        assertFalse(activity.isFinishing());
        // A second press soon after the first closes the screen.
        pressBack();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
