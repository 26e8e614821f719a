/*
 * Uploads bitmaps as GL textures and records each one's id and pixel size under a name. load needs
 * a current GL context, while lookups return -1 or null for names that were never loaded.
 */
package com.gl.scene;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class TextureCache {
     private Map idsByName = new HashMap();
     private Map sizesByName = new HashMap();

     public final int getTextureId(String name) {
          if (this.idsByName.containsKey(name)) {
               return ((Integer) this.idsByName.get(name)).intValue();
          }
          return -1;
     }

     /**
      * Loading a name again generates a new texture and replaces both stored entries.
      */
     public final void load(GL10 g, String name, Bitmap bitmap, boolean load) {
          TextureSize size = new TextureSize(this);
          size.width = bitmap.getWidth();
          size.height = bitmap.getHeight();
          this.sizesByName.put(name, size);
          int[] tex = new int[1];
          g.glGenTextures(1, tex, 0);
          int textureId = tex[0];
          g.glBindTexture(3553, textureId);
          // With load true, the parameter calls are skipped and the texture keeps its GL defaults.
          if (!load) {
               // linear filtering, clamp to edge
               g.glTexParameterf(3553, 10241, 9729.0f);
               g.glTexParameterf(3553, 10240, 9729.0f);
               g.glTexParameterf(3553, 10242, 33071.0f);
               g.glTexParameterf(3553, 10243, 33071.0f);
          }
          // Uploads the bitmap to the texture bound just above, at mipmap level 0.
          GLUtils.texImage2D(3553, 0, bitmap, 0);
          this.idsByName.put(name, textureId);
     }

     public final TextureSize getSize(String name) {
          if (this.sizesByName.containsKey(name)) {
               return (TextureSize) this.sizesByName.get(name);
          }
          return null;
     }
}
