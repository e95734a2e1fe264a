// Stand-in for androidx.activity's OnBackPressedDispatcher (served only as an AAR): no member of it
// is called.
package androidx.activity;

/**
 * Has no members here; androidx's offers addCallback and onBackPressed.
 */
public class OnBackPressedDispatcher {
}
