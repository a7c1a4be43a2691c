/*
 * Supplies the login workflow with a browser consumer that reports a display and uses the MATLAB
 * desktop invoker.
 */
package com.mathworks.addons.login;

import com.mathworks.widgets.login.ValidationConsumer;
import com.mathworks.widgets.login.ValidationConsumerFactory;

final class AddonsLoginValidationConsumerFactory implements ValidationConsumerFactory {
    public ValidationConsumer createValidationConsumer() {
        return new BrowserLoginValidationConsumer();
    }
}
