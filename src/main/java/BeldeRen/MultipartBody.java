/*
 * Collects parts, each with header lines and bytes, and writes them into the request body in the
 * order they were added, using the boundary named in the request's content type.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A multipart/form-data body: parts with their header lines, written between the boundary of the request's content type. */
public class MultipartBody {
   private final List<Part> parts = new ArrayList<>();

   public static class Part {
      final List<String> headers = new ArrayList<>();
      byte[] data;

      public Part addHeader(String line) {
         headers.add(line);
         return this;
      }
   }

   public Part addPart(byte[] data) {
      Part p = new Part();
      p.data = data;
      parts.add(p);
      return p;
   }

   public Part addPart(InputStream in) throws CommandException {
      // Reads the whole stream into memory and closes it even on failure; an I/O error is rethrown
      // wrapped.
      try (InputStream s = in) {
         return addPart(s.readAllBytes());
      } catch (IOException e) {
         throw ExceptionFactory.wrap(e);
      }
   }

   /** Sets the body of a request whose content type already names the boundary. */
   public void writeTo(HttpRequest request) {
      // Takes everything after boundary= to the end of the content type, 9 being the length of
      // boundary=; for example, multipart/form-data; boundary=abc gives abc.
      String boundary = request.contentType.substring(request.contentType.indexOf("boundary=") + 9);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (Part p : parts) {
         StringBuilder head = new StringBuilder("--" + boundary + "\r\n");
         p.headers.forEach(h -> head.append(h).append("\r\n"));
         // The blank line after the header lines separates them from the part's bytes.
         out.writeBytes(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
         out.writeBytes(p.data);
         out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
      }
      // The closing delimiter is the boundary followed by --.
      out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
      request.bytes = out.toByteArray();
   }
}
