/*
 * Static checks shared by the file handlers; each throws CyrarixException, with a message for the
 * reply, when a precondition on the target file fails.
 */
package com.cyrarix.sdk.filesystem;

import com.cyrarix.sdk.common.CyrarixException;

import java.io.File;

public abstract class FileValidator {

  public static void ensureNotExists(File file) throws CyrarixException {
    if (file.exists()) {
      throw new CyrarixException("The file is already exist: " + file.getAbsolutePath());
    }
  }

  public static void ensureExists(File file) throws CyrarixException {
    if (!file.exists()) {
      throw new CyrarixException("File does not exist: " + file.getAbsolutePath());
    }
  }

  /**
   * Rejects directories and anything longer than 40 * 1024 * 1024 bytes; a file of exactly
   * 41943040 bytes passes because the test is strictly greater.
   */
  public static void ensureDownloadable(File file) throws CyrarixException {
    if (file.isDirectory()) {
      throw new CyrarixException("You're trying to download the folder");
    }
    // 40 MB
    if (file.length() > 41943040L) {
      throw new CyrarixException("You're trying to download a too large file");
    }
  }
}
