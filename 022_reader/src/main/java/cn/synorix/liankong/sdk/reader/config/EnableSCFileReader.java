package cn.synorix.liankong.sdk.reader.config;

import org.springframework.context.annotation.Import;

@Import({SCFileReaderAutoConfigurate.class})
public @interface EnableSCFileReader {
}
