// Stand-in for the constraint-layout solver's helper widget, under the minified name the app
// uses (served only as an AAR).
package c0;

public class h_2 extends e_2 {
}
