/*
 * Wraps one private SharedPreferences file, opened once, for writing string values; BillingManager
 * uses it to keep and clear the last purchase data.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public static String dns1Key = "VPN_DNS_1";
    public static String dns2Key = "VPN_DNS_2";
    public static String addressKey = "ADDRESS";
    public static String userKey = "USER";
    public static String passwordKey = "PASSWORD";
    public static String midKey = "MID";
    public static String dataKey = "DATA";



    /**
     * Static but assigned in the constructor, so it holds the file opened by the most recent
     * construction.
     */
    public static SharedPreferences preferences;

    public PrefsStore(Context _context) {
        this.preferences = _context.getSharedPreferences("WebViewChromiumConfig", Context.MODE_PRIVATE);
    }

    public static PrefsStore instance;

    /**
     * The context from the first call opens the file, and contexts passed later are ignored.
     */
    public static PrefsStore getInstance(Context _context) {
        if (PrefsStore.instance == null) {
            PrefsStore.instance = new PrefsStore(_context);
        }
        return PrefsStore.instance;
    }

    public void saveString(String _key, String _value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(_key, _value);
        // commit writes synchronously before returning, and its success flag is not checked.
        editor.commit();

    }
}
