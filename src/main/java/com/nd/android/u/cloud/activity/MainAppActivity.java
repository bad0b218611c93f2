package com.nd.android.u.cloud.activity;

/**
 * 更多产品：单位的全部应用
 */
public class MainAppActivity extends MainAppListActivity {
}
