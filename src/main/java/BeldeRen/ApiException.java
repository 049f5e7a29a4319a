/*
 * Carries an error's category, number, message and name-value details as plain data, not as a
 * Throwable. The constructors default to the SQL category, number 0 and a new empty detail map.
 * The nested Builder sets the same fields through many alias methods.
 */
package BeldeRen;

import java.util.LinkedHashMap;
import java.util.Map;

/** Describes an error: its category, number, message and details. ExceptionFactory turns it into a thrown CommandException. */
public class ApiException {
   private final ErrorCode category;
   private final int code;
   private final String message;
   private final Map<String, String> details;

   public ApiException(String message) {
      this(ErrorCode.SQL, 0, message);
   }

   public ApiException(int code, String message) {
      this(ErrorCode.SQL, code, message);
   }

   public ApiException(ErrorCode category, String message) {
      this(category, 0, message);
   }

   public ApiException(ErrorCode category, int code, String message) {
      this(category, code, message, new LinkedHashMap<>());
   }

   /**
    * The map is kept as given, not copied, and getDetails hands out this same map.
    */
   private ApiException(ErrorCode category, int code, String message, Map<String, String> details) {
      this.category = category;
      this.code = code;
      this.message = message;
      this.details = details;
   }

   public ErrorCode getCategory() {
      return this.category;
   }

   public int getCode() {
      return this.code;
   }

   public String getMessage() {
      return this.message;
   }

   public Map<String, String> getDetails() {
      return this.details;
   }

   public static class Builder {
      /**
       * Unset fields build as category SQL, number 0 and an empty message.
       */
      private ErrorCode category = ErrorCode.SQL;
      private int code;
      private String message = "";
      private final Map<String, String> details = new LinkedHashMap<>();

      public Builder category(ErrorCode category) {
         this.category = category;
         return this;
      }

      public Builder errorCode(ErrorCode category) {
         return category(category);
      }

      public Builder setErrorCode(ErrorCode category) {
         return category(category);
      }

      public Builder setCategory(ErrorCode category) {
         return category(category);
      }

      /**
       * Despite its name, code(ErrorCode) sets the category; the int overload sets the number.
       */
      public Builder code(ErrorCode category) {
         return category(category);
      }

      public Builder errorCode(int code) {
         return code(code);
      }

      /**
       * The text is formatted with its arguments through Messages.format before it is stored.
       */
      public Builder message(String message, Object[] args) {
         return message(Messages.format(message, args));
      }

      public Builder code(int code) {
         this.code = code;
         return this;
      }

      public Builder setCode(int code) {
         return code(code);
      }

      public Builder errorNumber(int code) {
         return code(code);
      }

      public Builder number(int code) {
         return code(code);
      }

      public Builder message(String message) {
         this.message = message;
         return this;
      }

      public Builder setMessage(String message) {
         return message(message);
      }

      public Builder detail(String name, String value) {
         this.details.put(name, value);
         return this;
      }

      public Builder param(String name, String value) {
         return detail(name, value);
      }

      public Builder property(String name, String value) {
         return detail(name, value);
      }

      public Builder setDetail(String name, String value) {
         return detail(name, value);
      }

      /**
       * The builder's own detail map goes into the exception, so details added to this builder
       * later also appear in exceptions it built earlier.
       */
      public ApiException build() {
         return new ApiException(this.category, this.code, this.message, this.details);
      }
   }
}
