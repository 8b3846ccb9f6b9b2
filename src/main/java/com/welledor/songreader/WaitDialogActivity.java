/*
 * Dialog-style activity that shows a countdown message. It reads the message, its ids and a count
 * from the intent extras, then runs a CountdownTask on a Timer, first after 10 ms and then every
 * second. The ids and the count are exposed through getters and decrementCount.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.welledor.songreader.util.Logger;

import java.util.Timer;

public class WaitDialogActivity extends Activity {
    private Timer timer;
    private int startId;
    private int remainingCount;
    int messageId;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("WaitDialogActivity", "start waitDialog");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and the icon can only be set after
        // it.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.wait_dialog);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);

        Bundle extras = getIntent().getExtras();
        // Without extras, the ids and the count stay 0 and message stays null.
        if (extras != null) {
            message = extras.getString("MESSAGE");
            messageId = extras.getInt("MESSAGE_ID");
            startId = extras.getInt("MESSAGE_START_ID");
            remainingCount = extras.getInt("MESSAGE_COUNT");
        }
        timer = new Timer();
        // Timer tasks run on the timer's own thread, not on the UI thread.
        timer.scheduleAtFixedRate(new CountdownTask(this, this, R.id.text), 10, 1000);
    }

    @Override
    protected void onDestroy() {
        // Leaving with the back key skips closeDialog, so the timer is also stopped here.
        timer.cancel();
        super.onDestroy();
    }

    final void closeDialog() {
        // Cancelling twice, here and again in onDestroy, has no further effect.
        timer.cancel();
        finish();
    }

    protected void decrementCount() {
        remainingCount--;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getStartId() {
        return startId;
    }

    public int getRemainingCount() {
        return remainingCount;
    }
}
