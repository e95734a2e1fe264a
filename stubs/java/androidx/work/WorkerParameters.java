// Stand-in for WorkManager's WorkerParameters (served only as an AAR): the tags of the request.
package androidx.work;

import java.util.Set;

/**
 * Only the tags here; the library's also carries an id and input data.
 */
public final class WorkerParameters {

    public final Set<String> tags;

    public WorkerParameters(Set<String> tags) {
        this.tags = tags;
    }
}
