/*
 * Activity whose only work is to inflate the privacy policy layout when it is created.
 */
package com.cocos.game.privacyview;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.demo.R;

/**
 * Shows the privacy policy.
 */
public class PrivacyPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after super.onCreate, which the platform requires to run first or it
        // throws.
        setContentView(R.layout.activity_privacy_policy);
    }
}
