/*
 * Lets the user pick one of the skins in a grid and apply it. mSelected starts at SkinManager's
 * stored theme, changes on each grid tap and controls which cell shows the check mark. It is
 * passed to SkinManager.setCurrentTheme only when the button is pressed. applySkin then re-sets
 * the skinned backgrounds of this screen, and onResume does the same step.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.skin.SkinManager;

/**
 * Choose the skin: the skins in SkinManager's order (blue, orange, green) in a grid. Tapping one
 * marks it; the button stores it through SkinManager and re-skins this screen. The main screen's
 * skinned parts follow when they resume.
 */
public class SkinManageActivity extends SchoolActivity {

    /** Indexed by the skin type of SkinManager. */
    private static final int[] SKIN_COLORS = { R.drawable.skin_btn_blue, R.drawable.skin_btn_orange,
            R.drawable.skin_btn_green };
    /**
     * SKIN_NAMES runs parallel to SKIN_COLORS, in the same order and with the same length, because
     * getView indexes both by position while getCount reads only SKIN_COLORS.length.
     */
    private static final int[] SKIN_NAMES = { R.string.skin_blue, R.string.skin_orange, R.string.skin_green };

    /** The skin marked in the grid, stored only when the button is pressed. */
    private int mSelected;
    private SkinAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skinmanager);
        setTitle(R.string.change_theme);
        // Starting from the stored theme marks the skin in use as soon as the screen opens.
        mSelected = SkinManager.getCurrentTheme();

        GridView gridView = (GridView) findViewById(R.id.skin_gridview);
        mAdapter = new SkinAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid position is a skin type because both arrays follow SkinManager's order;
                // tapping the third cell (position 2) marks green.
                mSelected = position;
                // Redrawing every cell hides the old check mark and shows the new one.
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.changtheme_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SkinManager.setCurrentTheme(mSelected);
                applySkin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applying on each resume keeps this screen matched to the stored skin after it returns
        // to the front.
        applySkin();
    }

    private void applySkin() {
        SkinManager.SetBackground(this, R.id.app_bg);
        SkinManager.SetBackground(this, R.id.commen_title);
    }

    private class SkinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SKIN_COLORS.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is just the position, which is also the skin type.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so the else branch below must hide the mark; otherwise a reused
            // cell could keep a stale check.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.skin_item, parent, false);
            }
            ImageView color = (ImageView) convertView.findViewById(R.id.theme_color);
            ImageView selected = (ImageView) convertView.findViewById(R.id.theme_selected);
            TextView name = (TextView) convertView.findViewById(R.id.theme_name);
            color.setImageResource(SKIN_COLORS[position]);
            name.setText(SKIN_NAMES[position]);
            if (position == mSelected) {
                selected.setImageResource(R.drawable.skin_btn_selected);
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
