// Stand-in for Tink's InsecureSecretKeyAccess, under the minified name the app uses (served only
// as an AAR): the token that allows reading a key's secret value.
package m4;

public final class f_2 {

    public static final f_2 ACCESS = new f_2();

    public static f_2 a() {
        return ACCESS;
    }
}
