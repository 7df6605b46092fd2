// Stand-in for android.support.annotation.WorkerThread (support-annotations, not served): marks a method meant for a worker thread; no checks.
package android.support.annotation;

public @interface WorkerThread {
}
