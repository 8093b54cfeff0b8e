// Stand-in for the IronSource ads SDK (not rebuilt): the placeholder of a rewarded video, a plain
// screen naming its placement; the user closes it with back once it has played.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class RewardedVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("rewarded video: " + getIntent().getStringExtra("placement") + " for " + getIntent().getStringExtra("userId"));
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.DKGRAY);
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IronSource.onVideoClosed(getIntent().getStringExtra("placement"));
    }
}
