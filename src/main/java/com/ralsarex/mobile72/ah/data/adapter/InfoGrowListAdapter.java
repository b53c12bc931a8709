package com.ralsarex.mobile72.ah.data.adapter;

/**
 * Declared as a field type of UserInfoFragment only; nothing builds or calls it.
 */
public class InfoGrowListAdapter {
}
