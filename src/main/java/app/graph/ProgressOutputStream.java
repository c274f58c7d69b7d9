package app.graph;

import java.io.OutputStream;

/**
 * Subclasses must still implement OutputStream.write. Progress is reported as a long.
 */
public abstract class ProgressOutputStream extends OutputStream {
   public abstract void reportProgress(long progress);
}
