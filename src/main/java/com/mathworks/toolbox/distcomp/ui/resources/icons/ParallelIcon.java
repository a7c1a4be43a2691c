/*
 * Lists icon resources by file name, each with a flag marking animated ones. getIcon loads the
 * named file through IconEnumerationUtils from the resource folder that matches this enum's
 * package. NULL and BLANK have no file: they return an icon that paints nothing, sized 0 by 0 and
 * 16 by 16.
 */
package com.mathworks.toolbox.distcomp.ui.resources.icons;

import com.mathworks.common.icons.IconEnumerationUtils;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public enum ParallelIcon {
    /**
     * The true flag marks an animated GIF; isAnimated only reports it back.
     */
    BUSY("busy.gif", true),
    DISCOVER_CLUSTER("discover_cluster.png"),
    VALIDATE_PROFILE("validate_profile.png"),
    SET_DEFAULT_PROFILE("set_default_profile.png"),
    DEFAULT_PROFILE("default_profile.png"),
    ADVANCED_MODE_PROFILE("advance_view_profile.png"),

    NEW("new.png"),
    IMPORT("import.png"),
    EXPORT("export.png"),
    EDIT("edit.png"),
    DUPLICATE("duplicate.png"),
    DELETE("delete.png"),
    RENAME("rename.png"),
    HELP("help.png"),
    PASSED("status_passed.png"),
    FAILED("status_failed.png"),
    RUNNING("status_running.gif", true),
    NOT_RUN("status_not_run.png"),
    SKIPPED("status_skipped.png"),
    STOPPED("status_stopped.png"),
    LOCK("lock.png"),
    POOL_CLOSED("pool_closed.png"),
    POOL_ERRORED("pool_errored.png"),
    POOL_0_PERCENT("pool_0_percent.png"),
    POOL_10_PERCENT("pool_10_percent.png"),
    POOL_20_PERCENT("pool_20_percent.png"),
    POOL_30_PERCENT("pool_30_percent.png"),
    POOL_40_PERCENT("pool_40_percent.png"),
    POOL_50_PERCENT("pool_50_percent.png"),
    POOL_60_PERCENT("pool_60_percent.png"),
    POOL_70_PERCENT("pool_70_percent.png"),
    POOL_80_PERCENT("pool_80_percent.png"),
    POOL_90_PERCENT("pool_90_percent.png"),
    POOL_100_PERCENT("pool_100_percent.png"),
    POOL_ANIMATING("pool_animating.gif", true),
    DESKTOP_PARALLEL_SMALL("desktop_parallel_small.png"),
    DESKTOP_PARALLEL_LARGE("desktop_parallel_large.png"),    
    UP_ARROW_5X3("up_arrow_5x3.png"),
    CLOUD("cloud.png"),
    CLOUD_ERRORED("cloud-error.png"),
    /**
     * These two names are sentinels that getIcon matches against NULL_ICON and BLANK_ICON, so the
     * strings must stay identical.
     */
    NULL("Null"),
    BLANK("Blank");

    private final String fFile;
    private final boolean fAnimated;

    private static final String BLANK_ICON = "Blank";
    private static final String NULL_ICON = "Null";

    /**
     * A single-argument entry is treated as not animated.
     */
    ParallelIcon(final String aFileName) {
        this(aFileName, false);
    }

    ParallelIcon(final String aFileName, final boolean aAnimated) {
        fFile = aFileName;
        fAnimated = aAnimated;
    }

    public boolean isAnimated() {
        return fAnimated;
    }

    public Icon getIcon() {
        if (fFile.equals(BLANK_ICON)) {
            // Each call returns a new BlankIcon instance.
            return new BlankIcon(16, 16);
        }
        if (fFile.equals(NULL_ICON)) {
            return new BlankIcon(0, 0);
        }
        // Dots in the package name become slashes, so the files are looked up under
        // /com/mathworks/toolbox/distcomp/ui/resources/icons.
        final String packageName = this.getClass().getPackage().getName();
        return IconEnumerationUtils.getIcon('/' + packageName.replace('.', '/'), fFile);
    }

    /**
     * Holds layout space at a given size without drawing anything.
     */
    private static final class BlankIcon implements Icon {
        private final int fWidth;
        private final int fHeight;

        private BlankIcon(final int aWidth, final int aHeight) {
            fWidth = aWidth;
            fHeight = aHeight;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Do nothing.
        }

        @Override
        public int getIconWidth() {
            return fWidth;
        }

        @Override
        public int getIconHeight() {
            return fHeight;
        }
    }
}
