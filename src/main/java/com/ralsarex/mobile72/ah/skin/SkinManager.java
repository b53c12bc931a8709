/*
 * Picks a background drawable for certain view IDs from a skin type stored as an int in private
 * shared preferences, and applies it to views. A single lazily created instance holds the
 * preferences. The static helpers reach that instance through the application object. setSkinType
 * writes the new type, getCurrentSkinRes reads it on every call to index a per-view resource
 * array, and SetBackground or SetViewBackground look up the view and set the chosen drawable.
 * Views therefore change only when those helpers run again after the skin type changes.
 */
package com.ralsarex.mobile72.ah.skin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;

/**
 * 程序皮肤管理器
 *         <p/>
 *         用ID来指定资源：为会变化的视图指定ID，在getCurrentSkinRes()中为这些ID指定相应皮肤的资源，
 *         然后调用SkinManager.SetBackground(this, R.id.xxx)
 *         或者SkinManager.SetViewBackground(view, R.id.xxx)以设定ID的背景
 */
public class SkinManager {

    /** 皮肤类型 **/
    private static final int SKIN_TYPE_BLUE = 0;// 蓝色皮肤
    /**
     * The skin constants are indexes into every resource array below, so their values must match
     * the array positions: blue at 0, orange at 1 and green at 2.
     */
    private static final int SKIN_TYPE_ORANGE = 1;// 橙色皮肤
    private static final int SKIN_TYPE_GREEN = 2;// 绿色皮肤
    /**
     * SKIN_COUNT must equal the length of each resource array; getCurrentSkinRes uses it to reject
     * stored values that are too large.
     */
    private static final int SKIN_COUNT=3;

    public static final String SKIN_PREF = "skinsetting";

    /**
     * splash的资源在同一种密度中的适配器
     */
    private int[] res_splash = { R.drawable.app_page_bg, R.drawable.app_page_bg_orange, R.drawable.app_page_bg_green,};
    /**
     * Each array is indexed by skin type in the order blue, orange, green, so a new skin needs one
     * entry added at its index in every array.
     */
    private int[] res_title = { R.drawable.title_bg_bar, R.drawable.title_bg_bar_orange, R.drawable.title_bg_bar_green,};
    private int[] res_main_title = { R.drawable.main_title_bg, R.drawable.main_title_bg_orange,
            R.drawable.main_title_bg_green,};
    private int[] res_main_grid_item_bg = { R.drawable.main_grid_item_bg, R.drawable.main_grid_item_bg_orange,
            R.drawable.main_grid_item_bg_green};

    private Context mContext;
    /**
     * The same preferences file is used by getSkinType and setSkinType under the key "skin_type".
     */
    public SharedPreferences skinSettingPreference;

    /**
     * Keeps the given context and opens the "skinsetting" preferences file in private mode.
     */
    private SkinManager(Context context) {
        mContext = context;
        skinSettingPreference = context.getSharedPreferences(SKIN_PREF,
                Context.MODE_PRIVATE);
    }

    /**
     * 自定义SkinManager为单体类
     */
    private static SkinManager instance;

    /**
     * Only the context of the first call is used to build the instance; later calls return that
     * instance and ignore their argument.
     */
    public static SkinManager getinstance(Context c) {
        if (instance == null) {
            instance = new SkinManager(c);
        }
        return instance;
    }

    /**
     * 获取当前的主题
     */
    public int getSkinType() {
        String key = "skin_type";
        // When no skin has been saved yet, the type defaults to blue (0).
        return skinSettingPreference.getInt(key, SKIN_TYPE_BLUE);
    }

    /**
     * 设定新的皮肤
     *
     * @param skinType 皮肤类型
     */
    public void setSkinType(int skinType) {
        SharedPreferences.Editor editor = skinSettingPreference.edit();
        String key = "skin_type";
        editor.putInt(key, skinType);
        // commit writes the change before returning, so a later getSkinType reads the new type.
        editor.commit();
    }

    /**
     * 获取皮肤的特定区域的背景的ID，用于皮肤的切换
     * 新增皮肤必须，对UI的变化增加ID，增加对应的switch，编写对应的皮肤序号的资源列表
     * 每一个switch是一个独立的单位
     * @param viewid 视图ID
     * @return 背景资源ID，未知视图返回0
     */
    public int getCurrentSkinRes(int viewid) {
        int skintype = getSkinType();
        // Stored values at or above SKIN_COUNT fall back to blue, e.g. a stored 3 becomes 0 and
        // selects the first entry of each array.
        if (skintype >= SKIN_COUNT) {
            skintype = SKIN_TYPE_BLUE;
        }
        int id = 0;
        switch (viewid) {
            // Example: with skin type 1, commen_title maps to res_title[1], title_bg_bar_orange.
            case R.id.commen_title: {// 所有的程序标题的背景，皮肤一致
                id = res_title[skintype];
            }
            break;
            case R.id.main_title: {
                id = res_main_title[skintype];
            }
            break;
            // These four view IDs share the splash background, so login, pager, splash and app
            // backgrounds always switch together.
            case R.id.ll_login:
            case R.id.pager:
            case R.id.ll_splash:
            case R.id.app_bg: {
                id = res_splash[skintype];
            }
            break;
            case R.id.main_grid_item_bg:{
                id = res_main_grid_item_bg[skintype];
            }break;
            // An unlisted view ID keeps id at 0.
            default:
                break;
        }
        return id;
    }

    /**
     * 便利方法，设定当前皮肤
     *
     * @param theme 皮肤类型
     */
    public static void setCurrentTheme(int theme) {
        getinstance(SchoolApp.getInstance()).setSkinType(theme);
    }

    public static int getCurrentTheme() {
        return getinstance(SchoolApp.getInstance()).getSkinType();
    }

    /**
     * 便利方法，用于快速更换UI，设定这个ID的背景
     *
     * @param context 所在的Activity
     * @param viewid 视图ID
     */
    public static void SetBackground(Activity context, int viewid) {
        View view = context.findViewById(viewid);
        if (view != null) {
            // The lookup result is passed straight to setBackgroundResource; for an unlisted ID
            // that is 0, which removes the view's background.
            view.setBackgroundResource(getinstance(SchoolApp.getInstance()).getCurrentSkinRes(viewid));
        }
    }

    /**
     * 便利方法，用于快速更换UI，设定这个ID的背景
     *
     * @param v 父视图
     * @param viewid 视图ID
     */
    public static void SetViewBackground(View v, int viewid) {
        // findViewById searches v itself and its descendants; if nothing matches, nothing changes.
        View view = v.findViewById(viewid);
        if (view != null) {
            view.setBackgroundResource(getinstance(SchoolApp.getInstance()).getCurrentSkinRes(viewid));
        }
    }
}
