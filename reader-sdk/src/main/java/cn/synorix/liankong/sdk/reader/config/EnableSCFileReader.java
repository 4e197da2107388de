/*
 * Marker annotation for a configuration class that imports SCFileReaderAutoConfigurate, which
 * brings in the reader beans, the component scan and the static resource mapping.
 */
package cn.synorix.liankong.sdk.reader.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({SCFileReaderAutoConfigurate.class})
public @interface EnableSCFileReader {
}
