package com.gl.scene;

/**
 * Registry value holding the resource to decode and the flag handed to TextureCache.load.
 */
final class TextureEntry {

    /** Image resource ID */
    int resourceId;

    /** Flag passed to the texture cache when loading */
    boolean loaded;

    /** Renderer that owns this entry */
    final SceneRenderer owner;

    /**
     * Instantiates a new texture entry.
     *
     * @param owner the owning renderer
     * @param resourceId the resource id
     */
    public TextureEntry(SceneRenderer owner, int resourceId) {
        this.owner = owner;
        this.resourceId = resourceId;
        this.loaded = false;
    }
}
