package unnamed;

final class SlotBank {

    SpriteState[] slots;
    int baseX;
    int baseY;
    int baseW;
    int width;
    int originX; 
    int originY; 
    byte horizontalAnchor; 
    boolean isActive;

    public SlotBank(int horizontalAnchor, int verticalAnchor, int numberOfRows, int rowWidth, int startY, byte sliderXAnchor) {
        this.width = startY;
        this.originX = horizontalAnchor;
        this.originY = verticalAnchor;
        this.horizontalAnchor = sliderXAnchor;
        this.slots = new SpriteState[6];
        
        for (int index = 0; index < this.slots.length; index++) {
            this.slots[index] = new SpriteState();
        }
        
        this.baseX = numberOfRows;
        this.baseY = rowWidth;
        this.isActive = true;
    }
}
