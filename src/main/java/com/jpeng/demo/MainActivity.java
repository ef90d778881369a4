/*
 * Main screen that hosts the meter and info tabs once the needed permissions are in place. On
 * Android 6.0 and later onCreate asks for audio, storage and location permissions through
 * EasyPermissions; on older versions it builds the tabs at once. initTabs is reached from
 * whichever path first finds all permissions granted: the immediate check, the grant callback, or
 * the return from the system settings screen. It binds a JPTabBar to a ViewPager fed by
 * TabPagerAdapter with the two fragments.
 */
package com.jpeng.demo;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jpeng.jptabbar.BadgeDismissListener;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.OnTabSelectListener;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.lafonapps.common.base.BaseActivity;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements OnTabSelectListener, BadgeDismissListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Titles and icons are declared here in annotated arrays and also passed explicitly in
     * initTabs; keep both in the same order, meter tab first.
     */
    @Titles
    private static final int[] tabTitles = {R.string.tab1, R.string.tab2};

    @SeleIcons
    private static final int[] selectedIcons = {R.mipmap.ic_testing_89, R.mipmap.ic_standard_8};


    @NorIcons
    private static final int[] unselectedIcons = {R.mipmap.ic_testing_off, R.mipmap.ic_standard};

    private ViewPager viewPager;
    private JPTabBar tabBar;
    /**
     * Guards initTabs so the tabs and fragments are created only once, even when several
     * permission paths call it.
     */
    boolean initialized;
    private MeterFragment firstFragment;
    private InfoFragment secondFragment;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Shared by the runtime request and the settings dialog so that both results can be matched.
     */
    private int permissionRequestCode = 1;

    /**
     * All four must be granted before the tabs are built.
     */
    private String[] permissions = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // EasyPermissions passes only the permissions just granted, so all four are checked again
        // before building the tabs.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            initTabs();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A plain denial leaves the tabs unbuilt; when some permission is permanently denied, a
        // dialog offers the app settings screen, whose return reaches onActivityResult with the
        // same request code.
        if (requestCode == permissionRequestCode && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, getString(R.string.easy_quanxian))
                    .setTitle(getString(R.string.easy_tishi))
                    .setPositiveButton(getString(R.string.easy_goSet))
                    .setNegativeButton(getString(R.string.cancle), null)
                    .setRequestCode(permissionRequestCode)
                    .build()
                    .show();
        }
    }

    @Override
    public void onTabSelect(int index) {

    }

    @Override
    public void onDismiss(int position) {
    }

    /**
     * Called after about one measuring run in four; the ad-supported app shows an interstitial
     * ad here.
     */
    public void onTestFinished() {
        showInterstitialAd();
    }

    @Override
    protected void refresh() {
        super.refresh();
    }


    /**
     * Builds the tabs at once if everything is granted, otherwise shows the system request with
     * the easy_file rationale; the answer comes back through onRequestPermissionsResult.
     */
    public void requestPermissions() {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            initTabs();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.easy_file), permissionRequestCode, permissions);
        }
    }


    public void initTabs() {
        if (!initialized) {
            initialized = true;
            // The views are looked up here rather than in onCreate, so tabBar and viewPager stay
            // null until permissions allow the tabs.
            tabBar = (JPTabBar) findViewById(R.id.tabbar);
            viewPager = (ViewPager) findViewById(R.id.view_pager);

            tabBar.setTitles(new String[]{
                    getString(R.string.tab1), getString(R.string.tab2)
            })
                    .setSelectedIcons(new int[]{R.mipmap.ic_testing_89, R.mipmap.ic_standard_8})
                    .setNormalIcons(R.mipmap.ic_testing_off, R.mipmap.ic_standard)
                    .generate();
            firstFragment = MeterFragment.newInstance(this);
            secondFragment = InfoFragment.newInstance(this);
            tabBar.setTabListener(this);
            fragments.add(firstFragment);
            fragments.add(secondFragment);

            // The adapter gets the same list, so page order is the order the fragments were added:
            // meter at index 0, info at 1.
            viewPager.setAdapter(new TabPagerAdapter(this.getSupportFragmentManager(), fragments));
            tabBar.setContainer(viewPager);
            tabBar.setDismissListener(this);
            tabBar.setTabListener(this);

        }
    }


    /**
     * Returns null until initTabs has run.
     */
    public JPTabBar getTabBar() {
        return tabBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ScreenSetup.apply(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        } else {
            initTabs();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings dialog returns here; permissions granted on that screen build the tabs.
        if (requestCode == permissionRequestCode && EasyPermissions.hasPermissions(this, permissions)) {
            initTabs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
