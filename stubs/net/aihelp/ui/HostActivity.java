// Stand-in for the AIHelp chat screen (a service, not rebuilt): a plain screen that names the
// player the chat is for and what the game sent with it.
package net.aihelp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("chat: " + getIntent().getStringExtra("userInfo") + " " + getIntent().getStringExtra("conversation"));
        setContentView(text);
    }
}
