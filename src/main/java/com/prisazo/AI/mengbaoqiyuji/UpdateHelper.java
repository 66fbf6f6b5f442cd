/*
 * Shared instance whose update check is empty, so checkUpdate ignores its context and returns at
 * once.
 */
package com.prisazo.AI.mengbaoqiyuji;

import android.content.Context;

public class UpdateHelper
{
    private static final String TAG = "UpdateHelper";
    public static final UpdateHelper Ins = new UpdateHelper();

    public UpdateHelper()
    {

    }

    public void checkUpdate(Context applicationContext)
    {
    }
}
