/*
 * Pixel width and height of a bitmap loaded by TextureCache.
 */
package com.gl.scene;

public final class TextureSize {
     public int height;
     final TextureCache owner;
     public int width;

     public TextureSize(TextureCache textureCache) {
          this.owner = textureCache;
     }
}
