// Stand-in for the constraint-layout solver's guideline, under the minified name the app uses
// (served only as an AAR).
package c0;

public class g_2 extends e_2 {
}
