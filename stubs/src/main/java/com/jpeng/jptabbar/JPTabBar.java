/*
 * The constructor scans the hosting context's declared fields for the three annotations and reads
 * them as static int arrays. It turns the title ids into strings and builds the tabs at once when
 * titles exist. Taps and pager changes both end in setSelectTab, which redraws every tab's icon,
 * colour and selected state and then calls the tab listener.
 */
package com.jpeng.jptabbar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;

/**
 * Stand-in for the JPTabBar library, which no reachable registry serves: a row of tabs, each a
 * title under its icon. The tabs come from the annotated static fields of the activity the bar
 * sits in; the setTitles, setSelectedIcons, setNormalIcons, generate chain builds them only when there are none.
 * A tap selects a tab and turns the container pager; the pager's page selects its tab.
 */
public class JPTabBar extends LinearLayout {
    private String[] titles;
    private int[] selectedIcons;
    private int[] normalIcons;
    private OnTabSelectListener tabListener;
    private BadgeDismissListener dismissListener;
    private ViewPager container;
    private int selected;

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] titleIds = null;
        for (Field field : context.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Titles.class)) {
                    titleIds = (int[]) field.get(null);
                } else if (field.isAnnotationPresent(SeleIcons.class)) {
                    selectedIcons = (int[]) field.get(null);
                } else if (field.isAnnotationPresent(NorIcons.class)) {
                    normalIcons = (int[]) field.get(null);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        if (titleIds != null) {
            titles = new String[titleIds.length];
            for (int i = 0; i < titleIds.length; i++) {
                titles[i] = context.getString(titleIds[i]);
            }
            generate();
        }
    }

    public JPTabBar setTitles(String[] titles) {
        if (getChildCount() == 0) {
            this.titles = titles;
        }
        return this;
    }

    public JPTabBar setSelectedIcons(int[] selectedIcons) {
        if (getChildCount() == 0) {
            this.selectedIcons = selectedIcons;
        }
        return this;
    }

    public JPTabBar setNormalIcons(int... normalIcons) {
        if (getChildCount() == 0) {
            this.normalIcons = normalIcons;
        }
        return this;
    }

    /**
     * Builds one tab per icon pair, titled from titles, when the bar has no tabs yet.
     */
    public void generate() {
        if (getChildCount() > 0) {
            return;
        }
        for (int i = 0; i < normalIcons.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a pager, its page change selects the tab, so the tab is selected once.
                    if (container != null) {
                        container.setCurrentItem(position, false);
                    } else {
                        setSelectTab(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        showSelected();
    }

    private void setSelectTab(int position) {
        selected = position;
        showSelected();
        if (tabListener != null) {
            tabListener.onTabSelect(position);
        }
    }

    private void showSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getContext(), i == selected ? selectedIcons[i] : normalIcons[i]), null, null);
            tab.setTextColor(i == selected ? Color.rgb(33, 120, 220) : Color.GRAY);
            tab.setSelected(i == selected);
        }
    }

    public void setTabListener(OnTabSelectListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Stored only: this class draws no badges and never calls the listener, whereas the library
     * shows badges that can be dragged away and reports that here.
     */
    public void setDismissListener(BadgeDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setContainer(ViewPager pager) {
        container = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectTab(position);
            }
        });
    }
}
