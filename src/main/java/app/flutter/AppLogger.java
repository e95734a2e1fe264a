/*
 * Provides a logging facade whose methods discard their arguments; only getStackTraceString does
 * any work.
 */
package app.flutter;

import android.util.Log;

// Logging calls are no-ops in this build.
public abstract class AppLogger {

  public static void logVerbose(String tag, String msg){
  }
  public static void logDebug(String tag, String msg){
  }
  public static void logInfo(String tag, String msg){
  }
  public static void logWarn(String tag, String msg){
  }
  public static void logWarning(String tag, String msg, Throwable throwable){
  }
  public static void logError(String tag, String msg){
  }
  /**
   * Delegates to android.util.Log, so it is the one method that returns real output.
   */
  public static String getStackTraceString(Throwable throwable){
    return Log.getStackTraceString(throwable);
  }
  public static void logErrorWithCause(String tag, String msg, Throwable throwable){
  }

}
