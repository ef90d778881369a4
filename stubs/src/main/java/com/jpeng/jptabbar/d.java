package com.jpeng.jptabbar;

/**
 * Stand-in for the tab bar library's badge listener: told when a tab's badge is dismissed.
 */
public interface d {
    void d(int position);
}
