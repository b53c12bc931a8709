package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.fragment.main.ChatsFragment;

/**
 * The conversation list: hosts ChatsFragment, which draws its own title bar. Also opened from the
 * chat service's new-message notification.
 */
public class ChatsActivity extends SchoolActivity {
    private static final String EXTRAS_NOTIFY = "extras_notify";

    /**
     * The intent of the new-message notification. The caller adds the flags
     * (FLAG_ACTIVITY_NEW_TASK, since the service starts it).
     */
    public static Intent getNotifyIntent(Context context) {
        Intent intent = new Intent(context, ChatsActivity.class);
        intent.putExtra(EXTRAS_NOTIFY, "from_notify");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // After recreation the fragment manager restores the fragment (it is retained), so it is
        // added only on first creation.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, ChatsFragment.newInstance(),
                    ChatsFragment.class.getName());
            ft.commit();
        }
    }
}
