/*
 * Covers how the main screen reacts to the runtime permission request it makes on start. With
 * every permission granted, it builds a two-tab bar tied to the pager. With record audio refused
 * for good, it shows a dialog that leads to the app's settings screen, and builds the tabs only
 * after coming back with the permission. With a rationale pending, it explains first. iconOf maps
 * a tab's top compound drawable back to its resource id, which is how the selected and normal
 * icons are told apart.
 */
package com.jpeng.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jpeng.jptabbar.JPTabBar;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static int iconOf(JPTabBar bar, int tab) {
        // Index 1 of getCompoundDrawables is the drawable above the text.
        Drawable icon = ((TextView) bar.getChildAt(tab)).getCompoundDrawables()[1];
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void grantedPermissionsBuildTwoTabsThatTurnThePager() throws Exception {
        MainActivity activity = Device.launch();
        JPTabBar bar = activity.getTabBar();
        ViewPager pager = activity.findViewById(R.id.view_pager);

        assertEquals(2, bar.getChildCount());
        assertEquals("Sound Meter", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("Noise Levels", ((TextView) bar.getChildAt(1)).getText().toString());
        // The pager opens on page 0, the meter page with the start button.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.startTest).isShown());
        assertEquals(R.mipmap.ic_testing_89, iconOf(bar, 0));
        assertEquals(R.mipmap.ic_standard, iconOf(bar, 1));

        // Tapping tab 1 turns the pager; tab 1 then shows its selected icon and tab 0 its normal
        // one.
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.fenbei_info).getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals(R.mipmap.ic_standard_8, iconOf(bar, 1));
        assertEquals(R.mipmap.ic_testing_off, iconOf(bar, 0));

        // Turning the pager directly also selects the matching tab and restores its selected icon.
        pager.setCurrentItem(0);
        assertTrue(bar.getChildAt(0).isSelected());
        assertEquals(R.mipmap.ic_testing_89, iconOf(bar, 0));
    }

    @Test
    public void aPermissionRefusedForGoodLeavesTheTabsUnbuiltUntilGrantedInTheSettingsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // Four permissions are asked for at once; only record audio is refused below.
        assertEquals(4, asked.length);
        int[] results = new int[4];
        for (int i = 0; i < 4; i++) {
            boolean granted = !asked[i].equals(Manifest.permission.RECORD_AUDIO);
            if (granted) {
                // Granting in the shadow makes later permission checks agree with the results
                // passed in.
                shadowOf(activity.getApplication()).grantPermissions(asked[i]);
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        // Drops any starts queued so far, so the null check below sees only what Cancel does.
        shadowOf(activity).clearNextStartedActivities();

        // Without record audio, neither the tab bar nor the pager adapter is built.
        assertNull(activity.getTabBar());
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.easy_tishi), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.easy_quanxian), shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Cancel closes the dialog and opens nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same refusal again shows a new dialog whose positive button leads to settings.
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI points the details screen at this app.
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result code is RESULT_CANCELED, so the tabs are built by the permission check on
        // return, not by the code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(2, activity.getTabBar().getChildCount());
    }

    @Test
    public void aDenialThatCanBeAskedAgainExplainsFirstAndShowsNoSettingsDialog() {
        // With a rationale due for record audio, the activity shows an explanation dialog on
        // start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.easy_file), shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Device.answerPermissions(activity, false);
        // The latest dialog is still the rationale: a refusal that can be asked again brings no
        // settings dialog and no tabs.
        assertEquals(rationale, ShadowAlertDialog.getLatestDialog());
        assertNull(activity.getTabBar());
    }
}
