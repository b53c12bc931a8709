/*
 * Declares an empty SchoolActivity subclass that adds no behaviour of its own.
 */
package com.ralsarex.mobile72.ah.activity;

import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;

public class WeekPracticeActivity extends SchoolActivity{
	
}
