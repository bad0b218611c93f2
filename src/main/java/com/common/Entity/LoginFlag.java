/*
 * Keeps the login state as an int preference under the key login_flag and converts between the
 * stored number and the enum; each read and write goes through SharedPreferenceHelper with the
 * application context, which must already be set.
 */
package com.common.Entity;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;

public enum LoginFlag
{
    DEFAULT(0), LOGIN(1), EXIT(2);

    private int mValue;
    
    LoginFlag(int value)
    {
        this.mValue = value;
    }
    
    public int getValue() 
    {
        return mValue;
    }
    
    /**
     * Linear search over the constants; a number with no match, such as 5, falls back to DEFAULT,
     * as does a missing preference, which loads the default 0.
     */
    public static LoginFlag value2Flag(int value)
    {
        LoginFlag flag = DEFAULT;
        for (LoginFlag candidate : LoginFlag.values())
        {
            if (candidate.mValue == value)
            {
                flag = candidate;
                break;
            }
        }
        return flag;
    }

    public static LoginFlag getLoginFlag()
    {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext);
        int value = helper.loadIntKey("login_flag", LoginFlag.DEFAULT.getValue());
        return value2Flag(value);
    }

    private static void saveLoginFlag(LoginFlag flag)
    {
        SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext);
        helper.saveIntKey("login_flag", flag.getValue());
    }

    public static void saveLOGINEnumType()
    {
        saveLoginFlag(LoginFlag.LOGIN);
    }
    
    public static void saveEXITEnumType()
    {
        saveLoginFlag(LoginFlag.EXIT);
    }
    
    public static void saveDEFAULTEnumType()
    {
        saveLoginFlag(LoginFlag.DEFAULT);
    }
    
    public static boolean isLOGINEnumType()
    {
        return LoginFlag.getLoginFlag() == LoginFlag.LOGIN;
    }
}
