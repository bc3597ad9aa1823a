/*
 * Method-level marker annotation kept at runtime; its userId element names a key, "user_id" by
 * default, for reflective readers.
 */
package com.jl.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 企业注入
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface InjectShop {

    String userId() default "user_id";

}
