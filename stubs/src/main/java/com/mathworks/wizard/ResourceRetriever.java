/*
 * Stand-in for the installer wizard's resources: its images.
 */
package com.mathworks.wizard;

import javax.swing.ImageIcon;

public interface ResourceRetriever {
    ImageIcon getImage(ImageResourceRetriever image);
}
