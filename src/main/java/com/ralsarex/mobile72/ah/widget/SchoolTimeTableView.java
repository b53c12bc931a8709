package com.ralsarex.mobile72.ah.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.Course;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * One day's timetable: for each half day (Course tag, in ascending order) a section title row
 * (school_time_course_seciton, text from the tag map) followed by its courses in section order,
 * one CourseView (school_time_table_course) each. The first row of a block shows the top
 * divider, the last the bottom divider, the others the divider between courses.
 */
public class SchoolTimeTableView extends LinearLayout {

    public SchoolTimeTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setCourses(Map<Integer, String> tagMap, List<Course> courses) {
        removeAllViews();
        List<Course> sorted = new ArrayList<Course>(courses);
        Collections.sort(sorted, new Comparator<Course>() {
            @Override
            public int compare(Course a, Course b) {
                if (a.getTag() != b.getTag()) {
                    return a.getTag() < b.getTag() ? -1 : 1;
                }
                return a.getSection() < b.getSection() ? -1 : (a.getSection() == b.getSection() ? 0 : 1);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int start = 0;
        while (start < sorted.size()) {
            int tag = sorted.get(start).getTag();
            int end = start;
            while (end < sorted.size() && sorted.get(end).getTag() == tag) {
                end++;
            }

            View sectionView = inflater.inflate(R.layout.school_time_course_seciton, this, false);
            ((TextView) sectionView.findViewById(R.id.course_seciton_name_text)).setText(tagMap.get(tag));
            addView(sectionView);

            for (int i = start; i < end; i++) {
                Course course = sorted.get(i);
                CourseView courseView = (CourseView) inflater.inflate(R.layout.school_time_table_course, this, false);
                courseView.setIndex(String.valueOf(course.getSection()));
                courseView.setTime(course.getTime());
                courseView.setName(course.getName());
                courseView.showTopDivider(i == start);
                courseView.showBottomDivider(i == end - 1);
                courseView.showCourseDivider(i != end - 1);
                addView(courseView);
            }
            start = end;
        }
    }
}
