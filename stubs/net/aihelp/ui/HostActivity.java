// Stand-in for the AIHelp chat screen (a service, not rebuilt): an empty activity.
package net.aihelp.ui;

import android.app.Activity;

public class HostActivity extends Activity {
}
