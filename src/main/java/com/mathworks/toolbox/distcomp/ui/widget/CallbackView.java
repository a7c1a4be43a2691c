/*
 * A StringView for callback properties that passes true as the second StringView argument and
 * inherits all other behavior.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.toolbox.distcomp.ui.model.Property;

/**
 * ConfigurableView for callbacks.
 */
@SuppressWarnings({"unchecked"})
public final class CallbackView extends StringView {

    public CallbackView(Property aProperty, String aName) {
        super(aProperty, true, aName);
    }
}
