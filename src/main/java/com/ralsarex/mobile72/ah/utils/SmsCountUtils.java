/*
 * Stores per-account, per-month SmsCount objects through CacheUtil and keeps a rate type in a
 * per-account SharedPreferences file. One lazily created instance holds the Context from the first
 * call. Cache keys are account name plus month plus an "old" or "lasted" suffix, built by
 * getcachekey. Reads fall back to an empty SmsCount when nothing is cached. Writes run either on
 * the caller's thread or on a new thread, and both paths end in the synchronized savecache.
 * compare turns two snapshots into per-category increases.
 */
package com.ralsarex.mobile72.ah.utils;

import android.content.Context;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.SmsCount;

import java.io.File;
import java.util.regex.Pattern;

public class SmsCountUtils implements Consts.RATE_SMSCOUNT_NOTICE {

    private Context mContext;
    private static SmsCountUtils instance;

    /**
     * Only the first call's Context is kept; the context passed on any later call is ignored.
     */
    public static SmsCountUtils getinstance(Context context) {
        if (instance == null) {
            instance = new SmsCountUtils(context);
        }
        return instance;
    }

    private SmsCountUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Reads from the preferences file named accountname + "_pull_setting" and returns 3 when no
     * rate type has been stored for that account.
     */
    public int getRateType(String accountname) {
        return mContext.getSharedPreferences(
                accountname + "_pull_setting", Context.MODE_PRIVATE)
                .getInt("rate_type", 3);
    }

    /**
     * commit() writes to disk synchronously before returning.
     */
    public void setRateType(String accountname, int type) {
        mContext.getSharedPreferences(accountname + "_pull_setting",
                Context.MODE_PRIVATE).edit().putInt("rate_type", type).commit();
    }

    /**
     * 清除缓存
     */
    public int clearCache(String accountname) {
        // Removes this account's count files of every month (getOldKey, getLastedKey) from the app
        // files directory.
        File dir = mContext.getFilesDir();
        // Counts only files that were actually deleted, so a failed delete does not raise the
        // returned number.
        int count = 0;
        if (dir == null || !dir.isDirectory()) {
            return count;
        }
        try {
            // If listFiles() yields null, the resulting exception is caught below and the count so
            // far (0) is returned.
            for (File f : dir.listFiles()) {
                // Pattern.quote makes the account name match literally, and [^_]* takes a month
                // without underscores; for example, "a1_202401_smscount_old" matches for account
                // "a1".
                if (f.getName().matches(Pattern.quote(accountname) + "_[^_]*_("
                        + CACHE_TYPE_OLD + "|" + CACHE_TYPE_LASTED + ")")) {
                    if (f.delete()) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public boolean isOldExist(String accountname, String month) {
        return CacheUtil.isExistDataCache(mContext,
                getOldKey(accountname, month));
    }

    /**
     * 获取缓存的旧短信数量
     */
    public synchronized SmsCount getCountOld(String accountname, String month) {
        // A missing cache entry becomes a fresh SmsCount, so callers never receive null.
        SmsCount smscount = (SmsCount) CacheUtil.readObject(mContext,
                getOldKey(accountname, month));
        if (smscount == null) {
            smscount = new SmsCount();
        }
        return smscount;
    }

    public synchronized void setCountOld(boolean isasync, String accountname,
            String month, SmsCount count) {
        // With isasync the save runs later on a new thread, and this method returns right after
        // starting it. savecache locks the same instance as the getters and setters, so the
        // background save waits for any of them in progress.
        if (isasync) {
            new Thread(
                    new saveRunable(count, getOldKey(accountname, month)))
                    .start();
        } else {
            savecache(count, getOldKey(accountname, month));
        }
    }

    public synchronized SmsCount getCountLasted(String accountname, String month) {
        SmsCount smscount = (SmsCount) CacheUtil.readObject(mContext,
                getLastedKey(accountname, month));
        if (smscount == null) {
            smscount = new SmsCount();
        }
        return smscount;
    }

    public synchronized void setCountLasted(boolean isasync,
            String accountname, String month, SmsCount count) {
        if (isasync) {
            new Thread(new saveRunable(count, getLastedKey(accountname, month)))
                    .start();
        } else {
            savecache(count, getLastedKey(accountname, month));
        }
    }

    /**
     * Carries a count and its precomputed key to a background thread for a single savecache call.
     */
    private class saveRunable implements Runnable {
        private String key;
        private SmsCount count;

        public saveRunable(SmsCount count, String key) {
            this.key = key;
            this.count = count;
        }

        @Override
        public void run() {
            savecache(count, key);
        }
    }

    /**
     * Synchronizes on the singleton, which is the same lock used by getCountOld, getCountLasted
     * and the setters.
     */
    private synchronized void savecache(SmsCount count, String key) {
        CacheUtil.saveObject(mContext, count, key);
    }

    /**
     * These suffixes appear both in the keys and in the clearCache pattern. Renaming one would
     * leave existing cached files unread and uncleared.
     */
    private static final String CACHE_TYPE_OLD = "smscount_old";
    private static final String CACHE_TYPE_LASTED = "smscount_lasted";

    public static String getOldKey(String accountname, String month) {
        return getcachekey(accountname, month) + "_" + CACHE_TYPE_OLD;
    }

    public static String getLastedKey(String accountname, String month) {
        return getcachekey(accountname, month) + "_" + CACHE_TYPE_LASTED;
    }

    /**
     * A null part is skipped together with its separator; for example, ("a1","202401") gives
     * "a1_202401", (null,"202401") gives "_202401", and ("a1",null) gives "a1".
     */
    public static String getcachekey(String accountname, String month) {
        StringBuffer s = new StringBuffer();
        if (accountname != null) {
            s.append(accountname);
        }
        if (month != null) {
            s.append("_").append(month);
        }
        return s.toString();
    }

    /**
     * Returns an all-default delta when either snapshot is null; otherwise each category is
     * compared separately by compare(int,int).
     */
    public static SmsCount.SmsCountDelta compare(SmsCount o, SmsCount n) {
        SmsCount.SmsCountDelta result = new SmsCount.SmsCountDelta();
        if (o != null && n != null) {
            result.homemsg_delta = compare(o.getHomemsg_count(),
                    n.getHomemsg_count());
            result.homework_delta = compare(o.getHomework_count(),
                    n.getHomework_count());
            result.jobmsg_delta = compare(o.getJobmsg_count(),
                    n.getJobmsg_count());
            result.notice_delta = compare(o.getNotice_count(),
                    n.getNotice_count());
            result.remark_delta = compare(o.getRemark_count(),
                    n.getRemark_count());
            result.score_delta = compare(o.getScore_count(), n.getScore_count());
            result.safemsg_delta = compare(o.getSafemsg_count(),
                    n.getSafemsg_count());
        }
        return result;
    }

    /**
     * An old value of -1 means nothing to compare against, so the full new value counts; otherwise
     * only growth counts. For example, (-1,5) gives 5, (3,7) gives 4, and (7,3) gives 0.
     */
    public static int compare(int o, int n) {
        if (o == -1)
            return n;
        else {
            if (o < n)
                return n - o;
            else
                return 0;
        }
    }
}
