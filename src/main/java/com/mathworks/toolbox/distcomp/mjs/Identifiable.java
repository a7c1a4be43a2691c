/*
 * Marks a Distcomp object that can report a Uuid identifying it.
 */
package com.mathworks.toolbox.distcomp.mjs;

import net.jini.id.Uuid;

public interface Identifiable extends Distcomp {
    Uuid getID();
}
