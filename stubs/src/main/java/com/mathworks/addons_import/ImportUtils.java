/*
 * Stand-in for the host's tool that imports add-ons from older releases. There is no older release
 * here, so there are no legacy add-on files.
 */
package com.mathworks.addons_import;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;

public final class ImportUtils {
    private ImportUtils() {
    }

    public static Collection<Path> getLegacyAddOnsFiles() {
        return Collections.emptyList();
    }
}
