package data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;

/**
 * An open read handle on a store's file. read gives the value serialised there, or null when the
 * file does not exist yet; close releases the stream.
 */
public final class Cursor {
   private final File file;
   private ObjectInputStream in;

   public Cursor(File file) {
      this.file = file;
   }

   public final Object read() {
      if (!this.file.exists()) {
         return null;
      }
      try {
         this.in = new ObjectInputStream(new FileInputStream(this.file));
         return this.in.readObject();
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      } catch (ClassNotFoundException e) {
         throw new UncheckedIOException(new IOException(e));
      }
   }

   public final void close() {
      try {
         if (this.in != null) {
            this.in.close();
         }
      } catch (IOException ignored) {
      }
   }
}
