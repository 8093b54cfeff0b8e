// Small replacement for androidx.core (an AAR not served here) over the Android framework.
package androidx.core.os;

import android.content.res.Configuration;

public class ConfigurationCompat {
    public static LocaleListCompat getLocales(Configuration configuration) {
        return new LocaleListCompat(configuration.getLocales());
    }
}
