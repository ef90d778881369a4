/*
 * Callback receiving a tab position.
 */
package com.jpeng.jptabbar;

/**
 * Stand-in for the tab bar library's badge listener: told when a tab's badge is dismissed.
 */
public interface BadgeDismissListener {
    void onDismiss(int position);
}
