/*
 * Holds a cut height and an enabled flag, with no behaviour.
 */
package unnamed;

final class Strip {
        byte cutHeight;
        boolean enabled;
}
