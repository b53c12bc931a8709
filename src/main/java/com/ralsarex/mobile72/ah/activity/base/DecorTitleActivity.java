package com.ralsarex.mobile72.ah.activity.base;

/**
 * A SchoolActivity whose layout carries the title bar (custom_common_title); the bar is handled
 * by SchoolActivity. Used by the screens reached before login (login, reset password) and a few
 * settings screens.
 */
public class DecorTitleActivity extends SchoolActivity {
}
