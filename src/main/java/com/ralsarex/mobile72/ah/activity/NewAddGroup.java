package com.ralsarex.mobile72.ah.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;

/**
 * Reached from the group tab's "创建" button: either create a new group (NewGroupInfo) or search
 * for one and ask to join it (NewSearchGroup). The two buttons of add_group call the methods
 * below through android:onClick.
 */
public class NewAddGroup extends SchoolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_group);
        setTitle("添加群组");
    }

    public void onCreateGroup(View v) {
        startActivity(new Intent(this, NewGroupInfo.class));
    }

    public void onSearchGroup(View v) {
        startActivity(new Intent(this, NewSearchGroup.class));
    }
}
