// Stand-in for android.support.annotation.IntDef (support-annotations, not served): names the int constants an
// annotated annotation type allows; no checks.
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
public @interface IntDef {
    int[] value() default {};
}
