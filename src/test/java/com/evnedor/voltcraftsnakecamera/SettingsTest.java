/*
 * Robolectric tests of the settings screen and three screens opened from it. Each test taps an
 * entry on a fresh SettingActivity, checks which activity the tap asked for and builds that
 * activity from the same intent. It then checks backgrounds, texts or saved preferences, and two
 * tests rebuild the screen to show the stored choice is read back.
 */
package com.evnedor.voltcraftsnakecamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.evnedor.voltcraftsnakecamera.Utils.Entity;
import com.evnedor.voltcraftsnakecamera.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts with its own
     * freshly set up settings screen.
     */
    private final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

    /** taps the entry on the settings screen and starts the screen that it asks for */
    private <T extends Activity> ActivityController<T> open(int entry, Class<T> screen) {
        settings.findViewById(entry).performClick();
        // This returns and removes the next intent the settings screen started. If the tap started
        // nothing, it is null and the next line throws.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the captured intent gives the opened screen whatever extras the settings
        // screen put in it.
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static int background(Activity activity, int id) {
        // Drawables are compared by the resource id they were loaded from, because two loaded
        // drawables do not compare equal.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theChosenVideoModeIsShownSavedOnLeavingAndReturnedByBack() {
        ActivityController<VideoModleActivity> controller = open(R.id.tv_videomodle, VideoModleActivity.class);
        VideoModleActivity modes = controller.get();
        assertEquals(R.drawable.app_ui_notfullscreen_selected, background(modes, R.id.tv_halfmodle));
        assertEquals(R.drawable.app_ui_fullscreen_3, background(modes, R.id.tv_fullmodle));

        modes.findViewById(R.id.tv_fullmodle).performClick();
        assertEquals(R.drawable.app_ui_fullscreen_selected, background(modes, R.id.tv_fullmodle));
        assertEquals(R.drawable.app_ui_fullscreen_2, background(modes, R.id.tv_halfmodle));
        // The preference is read only after onPause and onStop, so it must be written by the time
        // the screen is left.
        controller.pause().stop();
        // Choosing full mode stores 1. The 0 passed in is only the value returned when the key is
        // missing.
        assertEquals(1, SharedPreferencesUtils.get(settings, Entity.VIDEO_MODLE, 0));

        // A new instance built without an intent can only know the choice from the saved
        // preference.
        VideoModleActivity again = Robolectric.buildActivity(VideoModleActivity.class).setup().get();
        assertEquals(R.drawable.app_ui_fullscreen_selected, background(again, R.id.tv_fullmodle));

        settings.onBackPressed();
        // 0 is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(settings).getResultCode());
        // The mode travels back in the "videomodle" extra. The default of -1 makes a missing extra
        // fail the check instead of matching a mode.
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("videomodle", -1));
    }

    @Test
    public void theTimeStampSwitchTogglesAndIsSavedOnLeaving() {
        ActivityController<NpphotoSettingActivity> controller = open(R.id.tv_isshowtime, NpphotoSettingActivity.class);
        NpphotoSettingActivity stamp = controller.get();
        assertEquals(R.drawable.app_ui_watermark_off, background(stamp, R.id.tv_swonoff));
        stamp.findViewById(R.id.tv_swonoff).performClick();
        assertEquals(R.drawable.app_ui_watermark_on, background(stamp, R.id.tv_swonoff));
        controller.pause().stop();
        // The strings stored after the first and second click differ only in their second
        // character, which goes from 1 back to 0.
        assertEquals("0100200000", SharedPreferencesUtils.get(settings, Entity.NPPHOTO_MODLE, ""));

        // The rebuilt screen shows the switch on, so it takes its state from the saved string.
        controller = Robolectric.buildActivity(NpphotoSettingActivity.class).setup();
        assertEquals(R.drawable.app_ui_watermark_on, background(controller.get(), R.id.tv_swonoff));
        controller.get().findViewById(R.id.tv_swonoff).performClick();
        controller.pause().stop();
        assertEquals("0000200000", SharedPreferencesUtils.get(settings, Entity.NPPHOTO_MODLE, ""));
    }

    @Test
    public void systemInformationShowsModelMakerAndRelease() {
        SystemInfoActivity info = open(R.id.tv_phoneinfo, SystemInfoActivity.class).get();
        // The labels are compared with Build values as Robolectric reports them, so the expected
        // text includes the English prefixes.
        assertEquals("Model: " + Build.MODEL, ((TextView) info.findViewById(R.id.tv_model)).getText().toString());
        assertEquals("Manufacturer: " + Build.MANUFACTURER, ((TextView) info.findViewById(R.id.tv_pingpai)).getText().toString());
        assertEquals("Android version: " + Build.VERSION.RELEASE, ((TextView) info.findViewById(R.id.tv_adversion)).getText().toString());
    }
}
