// Stand-in for WorkManager's OneTimeWorkRequest (served only as an AAR).
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {

    public final Class<? extends Worker> workerClass;
    public final long initialDelayMillis;
    public final Set<String> tags;

    public OneTimeWorkRequest(Class<? extends Worker> workerClass, long initialDelayMillis, Set<String> tags) {
        this.workerClass = workerClass;
        this.initialDelayMillis = initialDelayMillis;
        this.tags = tags;
    }

    public static final class Builder {
        public final Class<? extends Worker> workerClass;
        public long initialDelayMillis;
        public final Set<String> tags = new HashSet<>();

        /**
         * Adds no worker class name as a tag, which the library's builder does.
         */
        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, initialDelayMillis, new HashSet<>(tags));
        }
    }
}
