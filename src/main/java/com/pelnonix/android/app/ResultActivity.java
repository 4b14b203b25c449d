/*
 * Acts as a proxy: it starts the intent in the "intent" extra for a result, packs the result code
 * and data into a Message, and sends it to the Messenger in the "messenger" extra. It then
 * finishes.
 */
package com.pelnonix.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public class ResultActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is already waiting for its result, so it must not start the target
        // again.
        if (savedInstanceState != null) return;
        startActivityForResult((Intent)getIntent().
                getParcelableExtra("intent"), 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Message message = Message.obtain();
        message.what = resultCode;
        message.obj = data;
        // Any exception from fetching or using the messenger is only printed; the activity
        // finishes either way.
        try {
            ((Messenger)getIntent().getParcelableExtra("messenger")).
                    send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
