/*
 * Bridges JOGL drawable and tile-renderer callbacks to a scene server peer, which does the drawing
 * and viewport bookkeeping. init records free GPU memory in a static shared by all instances,
 * stores the GL maximum viewport size on the peer and assigns this listener a process-wide id.
 * reshape, display and dispose pass that id or the new geometry to the peer. Tile callbacks set a
 * tiling flag that changes how sizes are checked and hand each tile's rectangle to the peer.
 * dispose can only name the context if init ran first, since the id stays -1 until then.
 */
package com.mathworks.hg.peer;

import com.jogamp.opengl.util.TileRendererBase;
import com.mathworks.hg.uij.OpenGLUtils;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.awt.GLJPanel;

/**
 * A GLEventListener which forwards context lifecycle and tiling events to the
 * scene server peer and asks it to restart its context state on dispose.
 */
public class GLEventListenerWithReset implements GLEventListener, TileRendererBase.TileRendererListener
{
    /**
     * Peer that gets every forwarded call; the constructor makes sure it is not null.
     */
    private JavaSceneServerPeerInterface    fJSSP;
    /**
     * Shared by all instances: each init takes the next id, so the first listener gets 1.
     */
    private static int sListenerCounter = 0;
    /**
     * Stays -1 until init finishes, which is how dispose tells whether init ran.
     */
    private int  fListenerId  = -1;

    public GLEventListenerWithReset(JavaSceneServerPeerInterface jssp)
    {
		// A null peer is replaced by an adapter, so later calls never have to test fJSSP for null.
		if ( jssp == null )
			fJSSP = new JavaSceneServerPeerAdapter();
		else
			fJSSP = jssp;
    }

    /**
     * Reads GL_MAX_VIEWPORT_DIMS, which gives two ints (width, height), into a two-element array
     * and stores them on the peer for validateSize to use later.
     */
    private static void initMaxDimensions(JavaSceneServerPeerInterface jussp, GLAutoDrawable drawable) {
        GL gl = drawable.getGL();
        int[] dims = new int[2];
        gl.glGetIntegerv(GL.GL_MAX_VIEWPORT_DIMS, IntBuffer.wrap( dims ));
        jussp.setMaxViewportSize(new Dimension(dims[0], dims[1]));
    }

    /**
     * Bottleneck all the available memory checks here so we
     * can keep track of the most recent free GPU memory.
     */
    private static int sLastAvailableMem = 0;

    /**
     * Returns 0 until some listener's init has measured memory, or when neither vendor extension
     * is present.
     */
    public static int getLastAvailableGPUMemory() {
        return sLastAvailableMem;
    }

    /**
     * Only one vendor query runs, NVIDIA first; with neither extension present the stored value is
     * left unchanged.
     */
    private void measureGPUMemory(GL gl) {
        if (gl.isExtensionAvailable("GL_NVX_gpu_memory_info")){
            // NVIDIA free gpu memory info (GPU_MEMORY_INFO_CURRENT_AVAILABLE_VIDMEM_NVX)
            int[] memInfo = new int[1];
            memInfo[0] = 0;
            gl.glGetIntegerv(36937, memInfo, 0);
            DebugUtilities.logMessage(32768, "  "+"NVIDIA free memory: "+memInfo[0], this);
            sLastAvailableMem = memInfo[0];

        } else if (gl.isExtensionAvailable("GL_ATI_meminfo")) {
            // AMD free renderbuffer memory info (RENDERBUFFER_FREE_MEMORY_ATI)
            int[] memInfo = new int[4];
            memInfo[0] = 0; memInfo[1] = 0; memInfo[2] = 0; memInfo[3] = 0;
            gl.glGetIntegerv(34813, memInfo, 0);
            DebugUtilities.logMessage(32768, "  "+"ATI renderbuffer free memory: [ "+memInfo[0]+" "+memInfo[1]+" "+memInfo[2]+" "+memInfo[3]+" ]", this);
            // Of the four values the ATI query returns, only the second is kept as the available
            // amount.
            sLastAvailableMem = memInfo[1];
        }
    }

    /**
     * Holds the tile renderer between addTileRendererNotify and removeTileRendererNotify, and is
     * null otherwise.
     */
    private TileRendererBase fTileRendererInUse = null;
    @Override
    public void startTileRendering( TileRendererBase tr )
    {
    }

    @Override
    public void endTileRendering( TileRendererBase tr )
    {
        // Each finished tile pass tells the peer to drop its tile settings, so later plain renders
        // use the whole viewport.
        fJSSP.resetTiling();
    }

    /**
     * Read by validateSize: the maximum viewport size is only enforced while this flag is true.
     */
    private boolean fTiling = false;
    @Override
    public void addTileRendererNotify( TileRendererBase tr )
    {
        DebugUtilities.logMessage(32768, "GLEventListenerWithReset.addTileRendererNotify "+fListenerId, null);
        fTileRendererInUse = tr;
        fTiling = true;
    }

    @Override
    public void removeTileRendererNotify( TileRendererBase tr )
    {
        DebugUtilities.logMessage(32768, "GLEventListenerWithReset.removeTileRendererNotify "+fListenerId, null);
        // With assertions enabled, removal must name the same renderer that was added.
        assert(tr.equals(fTileRendererInUse));
        fTileRendererInUse = null;
        fTiling = false;
    }

    @Override
    public void reshapeTile( TileRendererBase tr,
                             int tileX, int tileY, int tileWidth, int tileHeight,
                             int imageWidth, int imageHeight )
    {
        DebugUtilities.logMessage(32768, "GLEventListenerWithReset.reshapeTile "+fListenerId+" ["+tileX+" "+tileY+" "+tileWidth+" "+tileHeight+"] "+
                                                                "image "+imageWidth+"x"+imageHeight, this);
        // The tile rectangle is in image coordinates, while the viewport is always the whole image
        // from the origin. For example, a 2000x1000 image split at x=1024 gives tile
        // (1024,0,976,1000) and viewport (0,0,2000,1000).
        Rectangle2D.Double tile_rect = new Rectangle2D.Double(tileX, tileY, tileWidth, tileHeight);
        Rectangle2D.Double vp_rect   = new Rectangle2D.Double(0, 0, imageWidth, imageHeight);
        fJSSP.setTile( tile_rect, vp_rect);
    }

    public void init( GLAutoDrawable drawable )
    {
        // Logs the id this call is about to take, because fListenerId is only assigned at the end
        // of init.
        DebugUtilities.logMessage(32768, "GLEventListenerWithReset.init "+(sListenerCounter + 1), this);

        DebugUtilities.logMessage(32768, "  chosen capabilities", drawable.getChosenGLCapabilities());

        measureGPUMemory(drawable.getGL());
        OpenGLUtils.CrashLog.update(drawable.getGL());

        initMaxDimensions(fJSSP, drawable);

        // Checks the size the peer already holds, now that the maximum size is known.
        validateSize(fJSSP.getViewportWidth(), fJSSP.getViewportHeight());

        // Assigned last, so an init that throws part-way leaves fListenerId at -1, and dispose
        // then reports an error instead of restarting.
        fListenerId = ++sListenerCounter;
    }

    public void dispose( GLAutoDrawable drawable ) {
        DebugUtilities.logMessage(32768, "GLEventListenerWithReset.dispose "+fListenerId, this);

        // tell the C++ to clean up stuff we have set up in init
        if ( fListenerId >= 0 ) {
            // Passes this listener's id so the peer restarts the matching context state.
            fJSSP.restart(fListenerId, false);
        }
        else {
            fJSSP.reportError("MATLAB:HG:Java:RestartContext", "No context ID defined in dispose");
        }
    }

    public void reshape( GLAutoDrawable drawable, int x, int y, int width, int height ) {
        // The size is checked and logged, but the reshape is forwarded to the peer whatever the
        // result.
        validateSize(width, height);
        DebugUtilities.logMessage(32768, "GLEventListenerWithReset.reshape "+fListenerId+" ("+x+" "+y+" "+width+" "+height+")", this );
        fJSSP.reshape(x, y, width, height);
    }

    private boolean fSizeValid;
    /**
     * Outside tiling every size counts as valid. While tiling, a size is valid only if neither
     * dimension exceeds the stored maximum, e.g. 5000x100 against a maximum of 4096x4096 fails.
     * The result is cached in fSizeValid for display.
     */
    private boolean validateSize(int width, int height)
    {
        if ( !fTiling )
        {
            fSizeValid = true;
        }
        else
        {
            Dimension d     = fJSSP.getMaxViewportSize();
            if ( width <= d.width && height <= d.height )
            {
                fSizeValid = true;
            }
            else
            {
                // TODO: localize
                fJSSP.reportError("MATLAB:HG:Java:ViewportTooLarge", "Viewport ["+width+"x"+height+"] too large for OpenGL implementation:" +
                            " max ["+d.width+"x"+d.height+"]");
                fSizeValid = false;
            }
        }
        return fSizeValid;
    }

    public void display( GLAutoDrawable drawable ) {
        DebugUtilities.logMessage(32768, "GLEventListenerWithReset.display "+fListenerId, this);
        // no point in trying to draw when the width/height are invalid
        if ( !fTiling && !fSizeValid )
            return;
        boolean need_y_flip = false; // the default for GL component (messy because GLJPanel may allow us to ignore the default)
        int[] hiDPIscale = {1,1};
        // Only a GLJPanel can ask for a vertical flip, and only when it is GL-oriented with the
        // skip-flip option set. Both panel and canvas fill in their current surface scale.
        if ( drawable instanceof GLJPanel ) {
            GLJPanel jpanel = (GLJPanel)drawable;
            need_y_flip = drawable.isGLOriented() && jpanel.getSkipGLOrientationVerticalFlip();
            jpanel.getCurrentSurfaceScale(hiDPIscale);
        }
        else if (drawable instanceof GLCanvas)
            ((GLCanvas)drawable).getCurrentSurfaceScale(hiDPIscale);
        // Any other drawable type sends no flip and a scale of 1x1.
        fJSSP.display(fListenerId, need_y_flip, hiDPIscale[0], hiDPIscale[1]);
    }

}
