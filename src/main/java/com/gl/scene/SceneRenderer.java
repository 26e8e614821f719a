package com.gl.scene;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Process;

import com.gl.util.PidController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renderer for a scene graph with frame-rate limiting, adaptive quality and deferred texture loading.
 * Concurrency is managed using a {@link ReentrantLock}.
 */
public class SceneRenderer implements GLSurfaceView.Renderer {

    /** Flag for debug mode. */
    protected static final boolean DEBUG = false;

    /** List of listeners for surface changes. */
    protected Vector surfaceListeners = new Vector();
    /** Listener for frame updates. */
    protected AtomicReference frameCallbackRef = new AtomicReference();

    /** Builder for text labels. */
    protected TextLayout fontManager = new TextLayout();
    /** Registry for loaded textures. */
    protected TextureCache textureCache = new TextureCache();
    /** Factory for sprite nodes. */
    protected SpriteFactory spriteBuilder = new SpriteFactory(textureCache);

    /** Lock for synchronizing render operations. */
    protected Lock renderLock = new ReentrantLock();

    /** Array holding viewport dimensions [x, y, width, height]. */
    protected int[] viewport = new int[4];
    /** Flag indicating if OpenGL ES 1.1 features are available. */
    protected boolean useGL11 = false;
    /** Flag indicating if framebuffer object extensions are supported. */
    protected boolean framebufferSupported = false;
    /** Current modelview and projection matrices. */
    protected MatrixGrabber matrixGrabber = new MatrixGrabber();
    /** Root node of the scene graph. */
    protected GroupNode sceneRoot = new GroupNode();

    /** Ambient light color. */
    protected float[] ambientLight = new float[]{0.2f, 0.2f, 0.2f, 1.0f};
    /** Diffuse light color. */
    protected float[] diffuseLight = new float[]{0.7f, 0.7f, 0.7f, 1.0f};
    /** Specular light color. */
    protected float[] specularLight = new float[]{0.1f, 0.1f, 0.1f, 1.0f};
    /** Light position [x, y, z, direction/position switch]. */
    protected float[] lightPosition = new float[]{1f, 1f, 20f, 0f};

    /** Counter for measuring frame times. */
    protected FrameCounter frameTimes = new FrameCounter(3);
    /** Target frames per second. */
    protected int targetFps = -1;
    /** FPS threshold for adaptive quality mode. */
    protected int adaptiveFpsThreshold = -1;
    /** Counter used by the adaptive quality controller. */
    protected int qualityCounter = 0;
    /** Frame rate limiter calculating delays based on target FPS. */
    protected PidController frameLimiter = new PidController();
    /** Delay in milliseconds between frames. */
    protected int frameDelayMs = 0;

    /**
     * Clear color applied in onSurfaceCreated; with all four at zero the surface clears to
     * transparent black.
     */
    private float clearRed = 0f;
    private float clearGreen = 0f;
    private float clearBlue = 0f;
    private float clearAlpha = 0f;

    /** Context used for loading assets. */
    protected Context context;

    /** Map of texture resources registered for loading [key -> TextureEntry]. */
    protected Map textureRegistry = new LinkedHashMap();

    /** Queue of textures pending loading to the GPU. */
    protected Map pendingTextures = new LinkedHashMap();
    /** Count of textures successfully loaded to GPU. */
    protected int loadedCount = 0;
    /** Total count of registered textures. */
    protected int totalTextures = 0;
    /** Flag to immediately preload all textures in onSurfaceCreated. */
    protected boolean preloadRequested = false;

    /** Host object for font creation. */
    protected FontHeader fontHeader;
    /** Displays performance metrics (FPS). */
    protected NumberDisplay fpsLabel;
    /** Scale factor for the FPS label. */
    protected float fontScale;
    /** X-coordinate for the FPS label. */
    protected float fontX;
    /** Y-coordinate for the FPS label. */
    protected float fontY;
    /** Z-coordinate for the FPS label. */
    protected float fontZ;

    /** Buffer for unprojecting near point. */
    protected float[] nearPoint = new float[4];
    /** Buffer for unprojecting far point. */
    protected float[] farPoint = new float[4];

    /** Current viewport dimensions and limits. */
    protected Dimensions frustum = new Dimensions();
    /** Passed to the first render pass of the scene graph. */
    protected boolean renderOpaque = true;

    /** Counter for measuring actual draw times. */
    protected FrameCounter drawTimes = new FrameCounter(20);

    /**
     * Constructs the scene renderer.
     *
     * @param ctx Context used for loading assets.
     * @param fontHeader Header of the font atlas.
     * @param useGL11 Flag indicating if OpenGL ES 1.1 is available.
     */
    public SceneRenderer(Context ctx, FontHeader fontHeader, boolean useGL11) {

        this.context = ctx;
        this.fontHeader = fontHeader;
        this.useGL11 = useGL11;
    }

    /**
     * Copies the current GL matrices into matrixGrabber: with GL11 they are read back from GL,
     * and with GL10, which cannot read them back, from the matrices that ExtendedGL tracks. The
     * GL10 path leaves the matrix mode at modelview.
     */
    private void syncMatrices(GL10 gl) {

        if (useGL11) {
            ((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, matrixGrabber.modelMatrix, 0);
            ((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, matrixGrabber.projectionMatrix, 0);
        } else {
            matrixGrabber.getCurrentProjection(gl);
            matrixGrabber.getCurrentModelView(gl);
        }
    }

    /**
     * Loads exactly one queued texture. The queue must not be empty, or iterator().next() throws.
     * Callers guard with loadedCount < totalTextures, which registerTexture keeps matching the
     * queue.
     */
    private void loadNextTexture(GL10 gl) {

        // LinkedHashMap iterates in insertion order, so textures load in registration order.
        Map.Entry e = (Map.Entry) pendingTextures.entrySet().iterator().next();

        // The bitmap is decoded here on the GL thread, and the entry's flag is handed to the cache
        // unchanged.
        textureCache.load(gl, (String) e.getKey(), BitmapFactory.decodeResource(context.getResources(), ((TextureEntry) e.getValue()).resourceId), ((TextureEntry) e.getValue()).loaded);
        pendingTextures.remove(e.getKey());

        // Only the entry registered as Font sets up the text layout and FPS label.
        if ("Font".equals(e.getKey())) {
            fontManager.init(fontHeader, textureCache.getTextureId("Font"), GeometryUtils.colorToBuffer(0xFF111111));

            // The label is built once and reused after later surface recreations, keeping its
            // first scale. setFontDefaults must run before the font loads, or the scale is 0 and
            // the label sits at the origin.
            if (fpsLabel == null) {
                fpsLabel = new NumberDisplay(fontManager, fontScale);
            }

            fpsLabel.setTranslation(fontX, fontY, fontZ);
        }

        // Counted for every entry processed, so allTexturesLoaded turns true with the last one.
        loadedCount++;
    }

    /**
     * Returns the viewport and projection settings.
     *
     * @return the frustum
     */
    final public Dimensions getFrustum() {

        return frustum;
    }

    /**
     * Turns a screen point with its origin at the top left into a ray. It needs onSurfaceChanged
     * to have set the viewport height, and the matrices synced.
     */
    public final void unproject(float x, float y, PickRay out) {

        // GL window y grows upward. For example, with height 800 a touch at y=100 becomes 700.
        y = viewport[3] - y;
        GLU.gluUnProject(x, y, 0.0f, matrixGrabber.modelMatrix, 0, matrixGrabber.projectionMatrix, 0, viewport, 0, nearPoint, 0);
        GLU.gluUnProject(x, y, 1.0f, matrixGrabber.modelMatrix, 0, matrixGrabber.projectionMatrix, 0, viewport, 0, farPoint, 0);
        // Divides by w to get Cartesian points. The output w is then fixed at 1.
        out.nearPoint.x = nearPoint[0] / nearPoint[3];
        out.nearPoint.y = nearPoint[1] / nearPoint[3];
        out.nearPoint.z = nearPoint[2] / nearPoint[3];
        out.nearPoint.w = 1.0f;
        out.farPoint.x = farPoint[0] / farPoint[3];
        out.farPoint.y = farPoint[1] / farPoint[3];
        out.farPoint.z = farPoint[2] / farPoint[3];
        out.farPoint.w = 1.0f;
    }

    /**
     * Sets the target frames per second for frame-rate limiting.
     *
     * @param fps Target FPS, or -1 to disable.
     */
    final public void setTargetFps(final int fps) {

        // Removing and re-adding moves the label to the last child of the root, so it draws after
        // everything else. The lock is taken because the scene changes off the render thread.
        if (DEBUG) {
            lockRender();
            removeNode(fpsLabel);
            addNode(fpsLabel);
            unlockRender();
        }

        // Only a changed value reconfigures. Values of zero or less are stored but keep the old
        // delay, and onDrawFrame then skips limiting.
        if (fps != targetFps) {
            targetFps = fps;

            if (targetFps > 0) {
                // Integer milliseconds per frame, e.g. 30 fps gives 33.
                frameDelayMs = 1000 / fps;

                frameLimiter.configure(0.1f, 0.05f, 0.5f, 0f, frameDelayMs);
            }
        }
    }

    /**
     * Adds a model node to the scene graph.
     *
     * @param model the model to add
     */
    final public void addNode(Model3D model) {

        // Not locked here. Wrap it in lockRender/unlockRender while rendering runs, since
        // onDrawFrame walks the children under renderLock.
        sceneRoot.addChild(model);
    }

    /**
     * Inserts a model node into the scene graph at a specific index.
     *
     * @param model the model to insert
     * @param index the insertion position
     */
    final public void insertNode(Model3D model, int index) {

        sceneRoot.insertChild(model, index);
    }

    /**
     * Adds a listener for surface changes.
     *
     * @param listener the listener to add
     */
    final public void addSurfaceListener(SurfaceListener listener) {

        // Listeners are called in the order they were added, after each surface size change.
        this.surfaceListeners.add(listener);
    }

    /**
     * Sets a callback for frame updates.
     *
     * @param cb the callback to set
     */
    final public void setFrameCallback(FrameCallback cb) {
        // Any thread may swap the callback; null disables it.
        this.frameCallbackRef.set(cb);
    }

    /**
     * Registers a texture resource for deferred loading.
     *
     * @param key the unique texture key
     * @param value the resource ID of the texture
     */
    final public void registerTexture(String key, int value) {
        // Re-registering a key replaces the entry but keeps its place in the order, and
        // totalTextures stays the distinct count. A new key is also queued, so that the queue
        // keeps pace with the count and the key loads on a later frame.
        final TextureEntry entry = new TextureEntry(this, value);
        if (textureRegistry.put(key, entry) == null) pendingTextures.put(key, entry);
        totalTextures = textureRegistry.size();
    }

    /**
     * Used only by the first render pass; the second pass always gets false.
     */
    public final void setRenderOpaque(boolean opaque) {
        this.renderOpaque = opaque;
    }

    /**
     * Requests immediate preloading of all textures on the next surface creation.
     */
    final public void preloadTextures() {
        // Read only in onSurfaceCreated, so set it beforehand. All textures then load in one
        // blocking call instead of one per frame.
        preloadRequested = true;
    }

    /**
     * Sets the FPS threshold for adaptive quality mode.
     *
     * @param h the threshold FPS
     */
    final public void setAdaptiveFpsThreshold(final int h) {

        // Changing the threshold restarts the slow-frame count. A negative value restores High
        // quality. Zero leaves quality as it is and disables adaptation, because onDrawFrame needs
        // a positive threshold.
        if (h != adaptiveFpsThreshold) {
            qualityCounter = 0;
            adaptiveFpsThreshold = h;

            if (adaptiveFpsThreshold < 0) {
                sceneRoot.setQuality(Quality.High);
            }
        }
    }

    /**
     * Removes a model node from the scene graph.
     *
     * @param model the model to remove
     */
    final public void removeNode(Model3D model) {
        sceneRoot.removeChild(model);
    }

    /**
     * Returns the index of a child node.
     *
     * @param model the node to find
     * @return the index, or -1 if not found
     */
    final public int indexOfNode(Model3D model) {
        return sceneRoot.indexOfChild(model);
    }

    /**
     * Checks if all registered textures are loaded.
     *
     * @return true if all textures are loaded
     */
    final public boolean allTexturesLoaded() {
        // With no textures registered, both counts are 0 and this is true.
        return loadedCount >= totalTextures;
    }

    /**
     * Returns the number of pending texture loads.
     *
     * @return the pending count
     */
    final public int getPendingTextureCount() {
        return totalTextures - loadedCount;
    }

    /**
     * Returns the number of loaded textures.
     *
     * @return the loaded count
     */
    final public int getLoadedTextureCount() {
        return loadedCount;
    }

    /**
     * Returns the root node of the scene graph.
     *
     * @return the scene root
     */
    final public GroupNode getSceneRoot() {
        return sceneRoot;
    }

    /**
     * Returns the width of the viewport.
     *
     * @return the width in pixels
     */
    final public int getViewportWidth() {
        return viewport[2];
    }

    /**
     * Returns the height of the viewport.
     *
     * @return the height in pixels
     */
    final public int getViewportHeight() {
        return viewport[3];
    }

    /**
     * Returns the sprite factory.
     *
     * @return the sprite factory
     */
    final public SpriteFactory getSpriteBuilder() {
        return spriteBuilder;
    }

    /**
     * Returns the font manager.
     *
     * @return the font manager
     */
    final public TextLayout getFontManager() {
        return fontManager;
    }

    /**
     * Returns the texture cache.
     *
     * @return the texture cache
     */
    final public TextureCache getTextureCache() {
        return textureCache;
    }

    /**
     * Locks the render thread to synchronize scene graph updates.
     */
    final public void lockRender() {
        // Calls must pair with unlockRender. The lock is reentrant, so nesting on one thread is
        // allowed, but unlocking without holding it throws IllegalMonitorStateException.
        renderLock.lock();
    }

    /**
     * Unlocks the render thread.
     */
    final public void unlockRender() {
        renderLock.unlock();
    }

    /**
     * Sets the font transformation defaults for the FPS label.
     */
    final public void setFontDefaults() {

        // Read when the font texture loads, so set these before that.
        this.fontScale = 0.15f;
        this.fontX = 2.7f;
        this.fontY = 1.5f;
        this.fontZ = -5.7f;
    }

    /**
     * Renders the scene graph while holding the render lock, so the scene
     * cannot be modified concurrently during the draw.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Slightly below the default thread priority
        Process.setThreadPriority(1);

        if (DEBUG) {
            drawTimes.tick();

            if (fpsLabel != null) {
                fpsLabel.setValue(drawTimes.getFps());
            }
        }

        // The interval measured includes any sleep from earlier frames.
        frameTimes.tick();

        final int fps = frameTimes.getFps();

        // fps is 0 until a rate is measured, which also keeps the divisions below finite.
        if (targetFps > 0 && fps > 0) {
            // Target and measured frame times in ms, e.g. 30 fps gives 33.3 and a measured 60 fps
            // gives 16.7. The limiter derives the sleep from both.
            final float h = 1000f / targetFps;
            final int delay = (int) frameLimiter.step(1000f / fps, h);

            if (delay > 0) {
                try {
                    // Sleeps on the GL thread before drawing, so this frame is delayed.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each slow frame adds one and each fast frame subtracts one, floored at 0. Quality drops
        // a step only when slow frames lead by more than 20. Nothing here raises it again; Low
        // stays Low.
        if (adaptiveFpsThreshold > 0 && fps > 0) {

            if (fps < adaptiveFpsThreshold) {

                qualityCounter++;

                // Lower the quality one step after more than 20 slow frames
                if (qualityCounter > 20) {

                    switch (sceneRoot.getQuality()) {
                        case Medium:
                            sceneRoot.setQuality(Quality.Low);
                            break;
                        case High:
                            sceneRoot.setQuality(Quality.Medium);
                            break;
                        default:
                            break;
                    }

                    qualityCounter = 0;
                }
            } else {
                qualityCounter--;
                qualityCounter = Math.max(0, qualityCounter);
            }
        }

        // Read once, so a concurrent change cannot null it between the check and the call.
        FrameCallback cb = (FrameCallback) frameCallbackRef.get();

        if (cb != null) {
            cb.onFrame();
        }

        // State is enabled just for the draw and switched off afterwards, leaving culling and
        // client arrays disabled between frames.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        // Both passes and the matrix sync share one lock, so the scene cannot change between them.
        renderLock.lock();
        {
            // The first pass uses showVertex false and the second true. The sync between them
            // makes matrixGrabber hold the base matrices, because each group pops its own transform.
            sceneRoot.render(gl, false, useGL11, framebufferSupported, renderOpaque, matrixGrabber);
            syncMatrices(gl);
            sceneRoot.render(gl, true, useGL11, framebufferSupported, false, matrixGrabber);
            // On GL10 each loadMatrix of the second pass reads through matrixGrabber, so the base
            // matrices are read again for unproject.
            syncMatrices(gl);
        }
        renderLock.unlock();

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        gl.glDisable(GL10.GL_CULL_FACE);

        // One texture per frame spreads loading over frames, so the scene may draw before its
        // textures exist.
        if (loadedCount < totalTextures) {
            loadNextTexture(gl);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // gluPerspective gets paddingX divided by aspect as fovy, paddingY as near and depth as
        // far. For example, 800x480 gives aspect 1.667 and fovy about 35.7.
        frustum.width = width;
        frustum.height = height;
        frustum.paddingX = 59.5f;
        frustum.paddingY = 1.1f;
        frustum.depth = 50.0f;

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Height must be non-zero; the float aspect would otherwise be Infinity or NaN.
        GLU.gluPerspective(gl, frustum.paddingX / (((float) width / height)), (float) width / height, frustum.paddingY, frustum.depth);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        //Set viewport variables
        viewport[2] = width;
        // x and y stay 0, matching glViewport above. unproject and the size getters read these.
        viewport[3] = height;

        // Runs after projection and modelview are set up, so the GL11 path stores the new
        // projection.
        syncMatrices(gl);

        // Listeners run after the viewport and matrices are updated, so they can query the new
        // sizes.
        for (SurfaceListener listener : (Vector<SurfaceListener>) surfaceListeners) {
            listener.onSurfaceChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Padding with spaces makes the search match a whole extension name, not the start of a
        // longer one.
        String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
        framebufferSupported = extensions.indexOf(" " + "GL_OES_framebuffer_object" + " ") >= 0;

        gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        gl.glLoadIdentity();

        gl.glEnable(GL11.GL_LIGHTING);
        gl.glEnable(GL11.GL_LIGHT0);

        gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_AMBIENT, ambientLight, 0);
        gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, diffuseLight, 0);
        gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_SPECULAR, specularLight, 0);
        // w of 0 makes light 0 directional. It is set after glLoadIdentity, so the direction is
        // not altered by a model transform.
        gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_POSITION, lightPosition, 0);

        // A new context has no textures, so all are reloaded. The queue is a fresh copy, leaving
        // the registry intact.
        loadedCount = 0;
        pendingTextures = new LinkedHashMap(textureRegistry);

        if (this.preloadRequested) {

            // Blocks until every texture is uploaded; otherwise onDrawFrame loads one per frame.
            while (loadedCount < totalTextures) {
                loadNextTexture(gl);
            }
        }
    }
}
