// Stand-in for the constraint-layout solver's barrier, under the minified name the app uses
// (served only as an AAR).
package c0;

public class a_2 extends h_2 {
}
