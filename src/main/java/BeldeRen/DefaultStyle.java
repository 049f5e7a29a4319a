/*
 * Style preset whose constructor sets mode via lookup(112L) and size 192.
 */
package BeldeRen;

class DefaultStyle extends AbstractStyle {
   public DefaultStyle() {
      this.setMode(this.lookup(112L));
      this.setSize(192);
   }
}
