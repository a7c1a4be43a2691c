/*
 * Argument error for a start location that is too large; its only constructor takes message and
 * cause.
 */
package com.mathworks.webservices.mjs.exception;

public class StartLocationTooLargeException extends ArgumentException {
  
  public StartLocationTooLargeException(String message, Throwable cause) {
    super(message, cause);
  }
  
}
