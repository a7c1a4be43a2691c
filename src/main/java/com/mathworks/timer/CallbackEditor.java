/*
 * A bean editor that turns an MLArrayRef callback into text and back. A value that is not an
 * MLArrayRef, or is empty, reads as empty text, and any text typed in is wrapped in a new
 * MLArrayRef.
 */
package com.mathworks.timer;

import com.mathworks.jmi.types.MLArrayRef;

import java.beans.PropertyEditorSupport;

/**
 * Property editor of the callback properties of a timer: the callback as text, and text typed in
 * as a callback string.
 */
public class CallbackEditor extends PropertyEditorSupport
{
    @Override
    public String getAsText()
    {
        final Object value = getValue();
        if (!(value instanceof MLArrayRef) || ((MLArrayRef) value).isEmpty())
        {
            return "";
        }
        // String.valueOf shows a null inner value as "null".
        return String.valueOf(((MLArrayRef) value).getValue());
    }

    @Override
    public void setAsText(String text)
    {
        // Even empty text becomes an MLArrayRef, never null.
        setValue(new MLArrayRef(text));
    }
}
