package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

/**
 * An object that can travel over a {@link Connection}: it is serialized into the payload of a
 * framed message and rebuilt on the other side.
 */
public interface PmodeSerializable extends Serializable {
}
