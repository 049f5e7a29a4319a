/*
 * Writes bytes or text to a local file, creating any missing parent directories, and opens a local
 * file for reading. An IOException is rethrown as a CommandException with a DATA_SOURCE
 * ApiException naming the path.
 */
package BeldeRen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The procedures' local files: writing a download or a schema, reading an upload. Mode 2 creates or replaces the file. */
public class FileWriter {
   /**
    * Only this value truncates the file; any other mode value, such as 0, appends to an existing
    * file.
    */
   public static final int CREATE = 2;

   public static void write(CommandContext ctx, byte[] data, String path, int mode) throws CommandException {
      File file = new File(path);
      try {
         // A bare file name has no parent, so no directory is created.
         if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
         }
         // The append flag is true for every mode except CREATE; try-with-resources closes the
         // stream even when the write fails.
         try (FileOutputStream out = new FileOutputStream(file, mode != CREATE)) {
            out.write(data);
         }
      } catch (IOException e) {
         throw ExceptionFactory.wrap(e, new ApiException(ErrorCode.DATA_SOURCE, 0, "Cannot write the file " + path + ": " + Strings.getMessage(e)));
      }
   }

   public static void write(CommandContext ctx, String text, String path, int mode) throws CommandException {
      write(ctx, Strings.toBytes(text), path, mode);
   }

   public static void write(CommandContext ctx, String text, String path, int mode, boolean append) throws CommandException {
      // With append true, mode 0 is forced, which appends; with append false, the given mode is
      // kept, so CREATE still truncates.
      write(ctx, Strings.toBytes(text), path, append ? 0 : mode);
   }

   public static InputStream openStream(CommandContext ctx, String path, int mode) throws CommandException {
      try {
         // The caller owns the returned stream and must close it.
         return Files.newInputStream(new File(path).toPath());
      } catch (IOException e) {
         throw ExceptionFactory.wrap(e, new ApiException(ErrorCode.DATA_SOURCE, 0, "Cannot read the file " + path + ": " + Strings.getMessage(e)));
      }
   }

   public static InputStream openInput(CommandContext ctx, String path, int mode) throws CommandException {
      return openStream(ctx, path, mode);
   }
}
