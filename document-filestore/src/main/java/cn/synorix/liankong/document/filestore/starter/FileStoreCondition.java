/*
 * A Spring Boot condition for file store configuration classes. It compares the type bound from
 * document.file-store.type with the type that FileStoreConfigurations gives for the annotated
 * class.
 */
package cn.synorix.liankong.document.filestore.starter;

import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.core.type.AnnotationMetadata;

/**
 * Matches the file store configuration class of the type set in document.file-store.type, or
 * every one when no type is set.
 */
class FileStoreCondition extends SpringBootCondition {

    @Override
    public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // The cast needs the condition to sit on a class, whose metadata is AnnotationMetadata.
        String sourceClass = ((AnnotationMetadata) metadata).getClassName();
        FileStoreType required = FileStoreConfigurations.getType(sourceClass);
        BindResult<FileStoreType> specified = Binder.get(context.getEnvironment())
                .bind("document.file-store.type", FileStoreType.class);
        // When the property is absent, every candidate configuration matches.
        if (!specified.isBound()) {
            return ConditionOutcome.match("no file store type set");
        }
        // A bound type loads only the configuration that requires that type; every other one is
        // skipped, with a reason naming both types.
        if (specified.get() == required) {
            return ConditionOutcome.match("file store type " + required);
        }
        return ConditionOutcome.noMatch("file store type " + specified.get() + " is not " + required);
    }
}
