// Stand-in for kotlinx-coroutines-play-services' DirectExecutor, which that library keeps internal
// (and which needs Play services Tasks, served only as an AAR): it runs each task on the calling
// thread.
package kotlinx.coroutines.tasks;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
