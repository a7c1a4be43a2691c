package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Anything that one instance of a communication group sends to another. The group hands each
 * message that arrives to its {@link Dispatcher} together with the instance it came from.
 */
public interface Message extends PmodeSerializable {
}
