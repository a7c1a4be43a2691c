/*
 * Stand-in for the host's services: told when the engine finishes a command of the command window.
 */
package com.mathworks.mlservices;

import javax.swing.event.ChangeListener;

public interface MLExecutionListener extends ChangeListener {
}
