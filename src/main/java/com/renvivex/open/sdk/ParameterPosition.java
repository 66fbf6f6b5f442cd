/*
 * Declares runtime-retained field annotations that mark where a value lives in a request or a
 * response, so reflection can read them; Header and ResponseArray are read when a response result
 * is built.
 */
package com.renvivex.open.sdk;

import com.renvivex.open.sdk.serialization.FastjsonSerialization;
import com.renvivex.open.sdk.serialization.Serialization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ParameterPosition {

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface PathVariable {
        String value();
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface Query {
        String value();
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface Header {
        // The header name, used as the key into the response headers map.
        String value();
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface RequestArray {
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface ResponseArray {
        // The type each JSON array item is parsed into; the annotated field must be a Collection,
        // or it is left unset.
        Class<?> element();

        Class<? extends Serialization> deserializer() default FastjsonSerialization.class;
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface RequestBody {
        // The serializer class for the body; it defaults to the fastjson-based one.
        Class<? extends Serialization> serializer() default FastjsonSerialization.class;
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface ResponseBody {
        Class<? extends Serialization> deserializer() default FastjsonSerialization.class;
    }

}
