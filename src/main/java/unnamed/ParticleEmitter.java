/*
 * Holds the setup of one particle burst: origin, spread width, rise height, mode and a count
 * limit, plus preallocated SpriteState slots; a new emitter starts active with spawnedCount at
 * zero.
 */
package unnamed;

final class ParticleEmitter {

    SpriteState[] particles;
    int spreadWidth;
    int riseHeight;
    int spawnedCount;
    int maxCount;
    int originX; 
    int originY; 
    byte mode; 
    boolean isActive;

    public ParticleEmitter(int originX, int originY, int spreadWidth, int riseHeight, int maxCount, byte mode) {
        this.maxCount = maxCount;
        this.originX = originX;
        this.originY = originY;
        this.mode = mode;
        // Always six slots, whatever maxCount is passed.
        this.particles = new SpriteState[6];
        
        for (int index = 0; index < this.particles.length; index++) {
            this.particles[index] = new SpriteState();
        }
        
        this.spreadWidth = spreadWidth;
        this.riseHeight = riseHeight;
        this.isActive = true;
    }
}
