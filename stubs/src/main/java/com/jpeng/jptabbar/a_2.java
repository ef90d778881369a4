package com.jpeng.jptabbar;

/**
 * Stand-in for the tab bar library's tab listener: told the position of each selected tab.
 */
public interface a_2 {
    void c(int position);
}
