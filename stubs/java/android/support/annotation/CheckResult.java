// Stand-in for android.support.annotation.CheckResult (support-annotations, not served): marks a method whose result must be used; no checks.
package android.support.annotation;

public @interface CheckResult {
}
