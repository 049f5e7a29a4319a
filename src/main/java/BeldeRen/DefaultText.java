package BeldeRen;

/** The value a MessageStack level starts with. */
enum DefaultText {
   EMPTY_STRING("");

   private final String text;

   DefaultText(String text) {
      this.text = text;
   }

   String getText() {
      return text;
   }
}
