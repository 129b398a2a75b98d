/*
 * Meta-annotation for methods or types that carries Spring's @Transactional on the bean named
 * mainTransactionManager.
 */
package com.torrotro.deployit.plugin.stitch.dao.jpa.configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Transactional(transactionManager = "mainTransactionManager", propagation = Propagation.REQUIRED)
public @interface TransactionalStitchService {
}
