// Stand-in for androidx.activity's OnBackPressedDispatcher, under the minified name the app uses
// (served only as an AAR): no member of it is called.
package app.ui;

public class v_2 {
}
