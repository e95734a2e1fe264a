// Stand-in for gomobile's runtime class go.Seq (gomobile's Java runtime is generated into each
// binding, not served): it counts the references that Java proxies hold on Go objects.
package go;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Seq {

    /** A Java proxy of a Go object, known by its reference number. */
    public interface Proxy {
        int incRefnum();
    }

    public static final Map<Integer, Integer> goRefCounts = new ConcurrentHashMap<>();

    /** Loads nothing: there is no Go library here. */
    public static void touch() {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
        goRefCounts.merge(refnum, 1, Integer::sum);
    }

    public static void incGoRef(int refnum, Proxy proxy) {
        goRefCounts.merge(refnum, 1, Integer::sum);
    }
}
