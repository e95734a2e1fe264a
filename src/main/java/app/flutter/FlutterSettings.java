/*
 * Supplies one shared set of Flutter engine dependencies: a FlutterJNI factory, a loader and a
 * worker thread pool. getInstance lazily builds the set through Builder, whose fillDefaults
 * creates any part left null in dependency order. The getters then hand the same objects to every
 * caller.
 */
package app.flutter;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import config.EngineConfig;

public final class FlutterSettings {

  /**
   * Set to true by every getInstance call, including the first one, before the instance exists.
   */
  public static boolean initialized = false;

  public static FlutterSettings getInstance() {
    initialized = true;
    if (instance == null) {
      instance = new Builder().build();
    }
    return instance;
  }

  public static FlutterSettings instance;

  public FlutterLoader loader;
  public FlutterJNI.Factory jniFactory;
  public ExecutorService executor;

  // The config argument is not stored.
  public FlutterSettings(FlutterLoader loader, EngineConfig config, FlutterJNI.Factory jniFactory, ExecutorService executorService) {
    this.loader = loader;
    this.jniFactory = jniFactory;
    this.executor = executorService;
  }


  public EngineConfig getConfig() {
    return null;
  }

  public ExecutorService getExecutor() {
    return executor;
  }


  public FlutterLoader getLoader() {
    return loader;
  }

  public FlutterJNI.Factory getJni() {
    return jniFactory;
  }

  public static final class Builder {

    public FlutterLoader loader;
    public FlutterJNI.Factory jniFactory;
    public ExecutorService executor;

    /**
     * Fields left null are filled in first, and the config slot is always passed as null.
     */
    public FlutterSettings build() {
      fillDefaults();
      return new FlutterSettings(loader, null, jniFactory, executor);
    }

    /**
     * Order matters: the loader needs a FlutterJNI from jniFactory as well as the executor, so
     * both are ensured before the loader is built. Fields already set are kept.
     */
    public final void fillDefaults() {
      if (jniFactory == null) {
        jniFactory = new FlutterJNI.Factory();
      }
      if (executor == null) {
        // The cached pool creates threads on demand and reuses idle ones, naming them through
        // WorkerThreadFactory.
        executor = Executors.newCachedThreadPool(new WorkerThreadFactory());
      }
      if (loader == null) {
        FlutterJNI jni = jniFactory.provideFlutterJNI();
        loader = new FlutterLoader(jni, executor);
      }
    }


    /**
     * An inner class, so each factory belongs to the Builder that created it.
     */
    public class WorkerThreadFactory implements ThreadFactory {

      public int threadCount = 0;

      public WorkerThreadFactory() {
      }

      @Override
      public Thread newThread(Runnable r) {
        Thread th = new Thread(r);
        // Names count up from zero for each factory, for example flutter-worker-0 and then
        // flutter-worker-1.
        th.setName("flutter-worker-" + threadCount++);
        return th;
      }
    }

  }

}
