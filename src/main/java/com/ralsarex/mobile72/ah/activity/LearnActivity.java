/*
 * Empty activity that takes all of its behaviour from SchoolActivity.
 */
package com.ralsarex.mobile72.ah.activity;

import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;

public class LearnActivity extends SchoolActivity {
}
