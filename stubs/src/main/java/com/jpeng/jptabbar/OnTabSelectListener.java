/*
 * Receives the index of each selected tab.
 */
package com.jpeng.jptabbar;

/**
 * Stand-in for the tab bar library's tab listener: told the position of each selected tab.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);
}
