package BeldeRen;

/** Sizes in bits from min to max in steps of step (0: min and max only). */
class SizeRange {
   final int min, max, step;

   SizeRange(int min, int max, int step) {
      this.min = min;
      this.max = max;
      this.step = step;
   }

   boolean contains(int size) {
      return size >= min && size <= max && (step == 0 ? size == min || size == max : (size - min) % step == 0);
   }
}
