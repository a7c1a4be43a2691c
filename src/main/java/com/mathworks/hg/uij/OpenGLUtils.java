/*
 * Static state in three parts: a per-thread nesting count around graphics calls that may crash, a
 * pending failure message that throwIfRequested uses up, and the CrashLog text read from a GL.
 * Enter and exit must be paired on the same thread, since each thread keeps its own count.
 */
package com.mathworks.hg.uij;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

/**
 * OpenGL bookkeeping of the figure canvases: the GL implementation in use, kept for crash
 * reports, and the brackets around calls that may crash the graphics driver. A failure can be
 * requested (for trying the error paths), and the next checked call then throws it.
 */
public final class OpenGLUtils
{
    /**
     * Starts at 0 on every thread; nesting works because enter adds one and exit takes one away.
     */
    private static final ThreadLocal<Integer> sCrashDepth = new ThreadLocal<Integer>()
    {
        @Override
        protected Integer initialValue()
        {
            return 0;
        }
    };

    private static volatile String sRequestedFailure;

    private OpenGLUtils()
    {
    }

    public static void enterPotentialGraphicsCrash()
    {
        sCrashDepth.set(sCrashDepth.get() + 1);
    }

    public static void exitPotentialGraphicsCrash()
    {
        sCrashDepth.set(sCrashDepth.get() - 1);
    }

    /**
     * The next throwIfRequested throws a GLException with the message.
     */
    public static void requestFailure(String message)
    {
        sRequestedFailure = message;
    }

    public static void throwIfRequested()
    {
        // The field is read once into a local, so the null check and the thrown message use the
        // same value. Clearing it before throwing means later calls stay quiet until a new failure
        // is requested.
        final String message = sRequestedFailure;
        if (message != null)
        {
            sRequestedFailure = null;
            throw new GLException(message);
        }
    }

    /**
     * The GL implementation that the canvases use, for crash reports.
     */
    public static final class CrashLog
    {
        private static volatile String sDescription = "";

        private CrashLog()
        {
        }

        public static void update(GL gl)
        {
            // Vendor, renderer and version joined by single spaces. Until the first update the
            // description is the initial value.
            sDescription = gl.glGetString(GL.GL_VENDOR) + " " + gl.glGetString(GL.GL_RENDERER) + " "
                + gl.glGetString(GL.GL_VERSION);
        }

        public static String getDescription()
        {
            return sDescription;
        }
    }
}
