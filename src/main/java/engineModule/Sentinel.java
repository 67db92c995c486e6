/*
 * Empty class used as the type of LayerCleaner's package-private constructor argument, for which
 * SceneStack passes null.
 */
package engineModule;

final class Sentinel { }
