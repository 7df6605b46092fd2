// Stand-in for android.support.annotation.NonNull (support-annotations, not served): marks a value that is never null; no checks.
package android.support.annotation;

public @interface NonNull {
}
