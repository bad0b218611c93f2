/*
 * Keeps update-check state in one private SharedPreferences file. It holds a check record of the
 * offered version code and time, plus two timestamps for auto-check control and forced updates.
 * Each setter commits synchronously. Each getter returns a sentinel when a key is missing: -1 for
 * the record fields and INVALID_TIME for the timestamps.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.rj.common.interfaces.VerifyObject;

public class Storage {
    public static final String PREFS_NAME = "UpgradePrefsFile";

    public static final String VERSION_CODE = "version_code";
    public static final String CHECK_TIME = "check_time";
    public static final String AUTO_CHECK_CTRL = "auto_check_ctrl";
    public static final String FORCE_UPDATE_TIME = "force_update_time";

    public static final long INVALID_TIME = -1L;

    /**
     * A record is valid only when both fields are non-negative, so the -1 defaults mark a missing
     * or cleared record.
     */
    public static final class CheckInfo implements VerifyObject {
        public int mVersionCode;
        public long mCheckTime;

        @Override
        public boolean isObjectValid() {
            return (mVersionCode >= 0) && (mCheckTime >= 0L);
        }
    }

    public static void saveCheckInfo(Context ctx, CheckInfo info) {
        // An invalid record is ignored rather than stored, so saving never writes the -1
        // sentinels.
        if ((info == null) || !info.isObjectValid()) {
            return;
        }

        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(VERSION_CODE, info.mVersionCode);
        editor.putLong(CHECK_TIME, info.mCheckTime);
        // commit writes before returning, so a read right after this sees the new values.
        editor.commit();
    }

    public static void clearCheckInfo(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removing both keys makes the next getCheckInfo return an invalid record.
        editor.remove(VERSION_CODE);
        editor.remove(CHECK_TIME);
        editor.commit();
    }

    public static CheckInfo getCheckInfo(Context ctx) {
        CheckInfo info = new CheckInfo();
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        info.mVersionCode = settings.getInt(VERSION_CODE, -1);
        info.mCheckTime = settings.getLong(CHECK_TIME, -1L);
        return info;
    }

    public static void saveAutoCheckCtrl(Context ctx, long time) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(AUTO_CHECK_CTRL, time);
        editor.commit();
    }

    public static long getAutoCheckCtrl(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns INVALID_TIME when nothing was saved, the same value a failed forced update
        // writes.
        return settings.getLong(AUTO_CHECK_CTRL, INVALID_TIME);
    }

    public static void setForceUpdateTime(Context ctx, long time) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(FORCE_UPDATE_TIME, time);
        editor.commit();
    }

    public static long getForceUpdateTime(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(FORCE_UPDATE_TIME, INVALID_TIME);
    }
}
