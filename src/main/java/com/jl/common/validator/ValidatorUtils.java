/*
 * Runs Bean Validation on an object using its own constraint annotations. If any constraint fails,
 * it throws RRException.
 */
package com.jl.common.validator;

import com.jl.common.exception.RRException;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * 按实体上的校验注解校验，不通过时抛出 RRException
 */
public class ValidatorUtils {
    /**
     * A single validator is built once from the default factory and shared by all calls.
     */
    private static final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    public static void validateEntity(Object object) {
        Set<ConstraintViolation<Object>> violations = validator.validate(object);
        if (!violations.isEmpty()) {
            // Only one violation's message is reported. With several failures, which one comes
            // first depends on the Set's iteration order.
            throw new RRException(violations.iterator().next().getMessage());
        }
    }
}
