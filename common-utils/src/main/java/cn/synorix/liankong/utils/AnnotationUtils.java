/*
 * Looks up an annotation of a given type on a class through Class.getAnnotation; hasAnnotation
 * only reports whether that lookup finds one.
 */
package cn.synorix.liankong.utils;

import java.lang.annotation.Annotation;

public class AnnotationUtils {
    public static boolean hasAnnotation(Class clas, Class annotationClas) {
        return getAnnotation(clas,annotationClas)!=null;
    }
    public static Annotation getAnnotation(Class clas, Class annotationClas) {
        return clas.getAnnotation(annotationClas);
    }
}
