// Small replacement for androidx appcompat (an AAR not served here): a plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends plain Activity here, whereas androidx's extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
