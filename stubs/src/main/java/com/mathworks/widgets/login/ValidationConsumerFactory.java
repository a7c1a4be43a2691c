/*
 * Stand-in for the host's sign-in service client (not rebuilt here): makes validation consumers.
 */
package com.mathworks.widgets.login;

public interface ValidationConsumerFactory {
    ValidationConsumer createValidationConsumer();
}
