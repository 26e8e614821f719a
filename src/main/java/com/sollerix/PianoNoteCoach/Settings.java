/*
 * Holds menu choices as index fields, turns them into a key signature and a timeout in seconds,
 * and stores them as seven lines in field order, the last one a boolean. load decodes the stream
 * as text and reads the lines as a prefix, mostly in pairs, so a shorter file changes only its
 * leading fields and leaves the rest as they were. load leaves its stream open, while save closes
 * it.
 */
package com.sollerix.PianoNoteCoach;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.a.notation.KeySignature;

public final class Settings {

   public int octavesIndex = 3;
   public int timeoutIndex = 2;
   public int keyType = 1;
   public int keyIndex = 0;
   public int labelsIndex = 1;
   public int labelStyleIndex = 1;

   public boolean learnStage = true;

   public final KeySignature getKeySignature() {
      int type = keyType;
      // keyType 2 means a random choice between flats (0) and sharps (1), and keyIndex 8 a random
      // index from 0 to 7.
      if (type == 2) {
         type = (int) (2 * Math.random());
      }
      int index = keyIndex;
      if (index == 8) {
         index = (int) (8 * Math.random());
      }

      KeySignature keySignature = KeySignature.C_Major_Sharps;

      // Sharps type, in order of added sharps; an index outside 0..7 keeps C major with sharps,
      // and any type other than 0 or 1 does too.
      if (type == 1) {
         switch (index) {
         case 0:
            keySignature = KeySignature.C_Major_Sharps;
            break;
         case 1:
            keySignature = KeySignature.G_Major;
            break;
         case 2:
            keySignature = KeySignature.D_Major;
            break;
         case 3:
            keySignature = KeySignature.A_Major;
            break;
         case 4:
            keySignature = KeySignature.E_Major;
            break;
         case 5:
            keySignature = KeySignature.B_Major;
            break;
         case 6:
            keySignature = KeySignature.F_Sharp_Major;
            break;
         case 7:
            keySignature = KeySignature.C_Sharp_Major;
            break;
         }
      } else if (type == 0) {
         // Flats type, in order of added flats.
         switch (index) {
         case 0:
            keySignature = KeySignature.C_Major_Flats;
            break;
         case 1:
            keySignature = KeySignature.F_Major;
            break;
         case 2:
            keySignature = KeySignature.B_Flat_Major;
            break;
         case 3:
            keySignature = KeySignature.E_Flat_Major;
            break;
         case 4:
            keySignature = KeySignature.A_Flat_Major;
            break;
         case 5:
            keySignature = KeySignature.D_Flat_Major;
            break;
         case 6:
            keySignature = KeySignature.G_Flat_Major;
            break;
         case 7:
            keySignature = KeySignature.C_Flat_Major;
            break;
         default:
            keySignature = KeySignature.C_Major_Flats;
            break;
         }
      }
      return keySignature;
   }

   private static byte[] readAll(InputStream in) throws IOException {

      byte[] buf = new byte[4096];

      int length = 0;
      while (true) {
         // Each read appends up to 4096 bytes at the current end; the buffer doubles when the
         // length plus one chunk reaches its size, and the result is trimmed to the bytes read.
         int read = in.read(buf, length, 4096);
         if (read < 0) { break; }
         if ((length + 4096) >= buf.length) buf = resize(buf, buf.length * 2);
         length += read;
      }
      return resize(buf, length);
   }

   private static byte[] resize(byte[] initial, int newSize) {

      int oldLen = initial.length;

      byte[] resized = new byte[newSize];
      // The copy is min(old, new) bytes, so growing pads with zeros and shrinking truncates.
      System.arraycopy(initial, 0, resized, 0, newSize > oldLen ? oldLen : newSize);
      return resized;
   }

   /**
    * Timeout indices 0..3 map to 10, 20, 30 and 60 seconds; any other index gives 0.
    */
   public final int getTimeoutSeconds() {

      int interval = 0;
      switch (timeoutIndex) {
      case 0:
         interval = 10;
         break;
      case 1:
         interval = 20;
         break;
      case 2:
         interval = 30;
         break;
      case 3:
         interval = 60;
         break;
      }
      return interval;
   }

   public final void load(FileInputStream in) {

      try {
         String content = new String(readAll(in));
         // The split accepts both \n and \r\n line ends.
         String[] entries = content.split("\\r?\\n");
         // A non-numeric line throws NumberFormatException, which is not caught here, and fields
         // assigned before it keep their new values.
         if (entries.length >= 2) {
            octavesIndex = Integer.parseInt(entries[0]);
            timeoutIndex = Integer.parseInt(entries[1]);
         }

         if (entries.length >= 4) {
            keyType = Integer.parseInt(entries[2]);
            keyIndex = Integer.parseInt(entries[3]);
         }

         if (entries.length >= 6) {
            labelsIndex = Integer.parseInt(entries[4]);
            labelStyleIndex = Integer.parseInt(entries[5]);
         }

         if (entries.length >= 7) {
            // parseBoolean gives true only for "true" in any case; any other text gives false.
            learnStage = Boolean.parseBoolean(entries[6]);
         }

      } catch (IOException e) {
         String msg = "Failed to load the settings " + e.getMessage();
         e.printStackTrace();
      }
   }

   public final void save(FileOutputStream out) {

      // The order must match the indices load reads, and the last value has no trailing newline.
      String content = "" + octavesIndex + "\n" + timeoutIndex + "\n" + keyType + "\n" + keyIndex + "\n" + labelsIndex + "\n" +
               labelStyleIndex + "\n" + learnStage;
      try {
         out.write(content.getBytes());
         out.close();
      } catch (IOException e) {
         String msg = "Failed to store the settings " + e.getMessage();
         e.printStackTrace();
      }
   }
}
