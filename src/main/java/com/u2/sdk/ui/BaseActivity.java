package com.u2.sdk.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK screens that show support fragments (LoginActivity, ChargeActivity,
 * PhoneBindingActivity).
 */
public class BaseActivity extends FragmentActivity {
}
