// Stand-in for a minified direct executor, under the name the app uses (served by no registry
// under this name): it runs each task on the calling thread.
package app.tasks;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {

    public static final a_2 a = new a_2();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
