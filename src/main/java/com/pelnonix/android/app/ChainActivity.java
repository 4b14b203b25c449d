/*
 * Runs the intents in the "intents" extra one after another. Every intent except the last is
 * started for a result, and a canceled result ends the chain. The last one is started plainly and
 * this activity finishes itself. The position in the chain is saved across recreation, so a
 * restored instance waits for the pending result instead of launching again.
 */
package com.pelnonix.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class ChainActivity extends BaseActivity {
    private int m_currentIndex;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // When restoring, nothing is launched; the pending result arrives through
            // onActivityResult and continues the chain.
            m_currentIndex = savedInstanceState.getInt("index");
        } else {
            launchNextActivity();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", m_currentIndex);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED moves the chain on; the request code and returned
        // data are ignored.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else {
            launchNextActivity();
        }
    }

    private void launchNextActivity() {
        Parcelable[] parcels = getIntent().
                getParcelableArrayExtra("intents");
        // With three intents: index 0 is started for a result and the index becomes 1; after an OK
        // result the intent at 1 goes out the same way. Then the intent at 2 leaves the index at
        // 3, which equals the length, so it is started plainly and the chain finishes. A missing
        // or exhausted array just finishes.
        if (parcels != null && parcels.length > m_currentIndex) {
            Intent intent = (Intent) parcels[m_currentIndex++];
            if (m_currentIndex == parcels.length) {
                startActivity(intent);
                finish();
            } else {
                startActivityForResult(intent, 0);
            }
        } else {
            finish();
        }
    }
}
