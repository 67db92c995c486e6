/*
 * Holds an x and y offset, both starting at zero.
 */
package unnamed;

final class PointData {
   public short offsetX = 0;
   public short offsetY = 0;

   PointData(TileMapView view) {
   }
}
