/*
 * Stand-in for io.fabric.sdk.android.services.concurrency.AsyncTask (Fabric): Fabric's copy of
 * android.os.AsyncTask, here built on it. The app uses only the static execute(Runnable), which
 * runs the runnable on the serial background executor.
 */
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    public static void execute(Runnable runnable) {
        android.os.AsyncTask.execute(runnable);
    }
}
