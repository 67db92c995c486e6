/*
 * Finishes a layer transition on its own thread: it enters the new layer, then exits and releases
 * the parent that the layer replaces.
 */
package engineModule;

final class LayerCleaner extends Thread {
	/** 待进入的图层 */
	private Layer layer;
    
    LayerCleaner(Layer layer, Sentinel p) {
        this(layer);
    }
    
    private LayerCleaner(Layer layer) {
        this.layer = layer;
    }
    
	
    public final void run() {
		layer.enter();
		// The order matters: the parent is drawn in the new layer's place until the link is
		// cleared, so it exits only after the new layer has entered.
		layer.parent.exit();
		layer.parent = null;
        System.gc();
    }
}
