/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.calnelor.apollo.client.base.web.starter.common.exception;

/**
 * 客户端异常
 */
public class ApolloException extends RuntimeException {

  public ApolloException(String message) {
    super(message);
  }
}
