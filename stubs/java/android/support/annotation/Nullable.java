// Stand-in for android.support.annotation.Nullable (support-annotations, not served): marks a value that may be null; no checks.
package android.support.annotation;

public @interface Nullable {
}
