/*
 * Scrolling tile-map view that keeps a grid of packed int cells, a camera pixel offset and an
 * on-screen cursor, and draws the visible part of the map from one tileset image. Each cell packs
 * a base tile, a decorator tile and a cover tile, one per byte from the low end, with an
 * obstruction flag in the top byte. The constructor builds sprites, slices the tileset into
 * frames, and places the camera and cursor from the start cell. In the default mode 2 it also
 * pre-renders the view into a back buffer. move runs canStep's collision test, then turns a step
 * into either cursor motion or camera scrolling; in mode 2 it shifts the back buffer and draws
 * only the newly exposed edge column or row. render draws sprites into that buffer and blits it,
 * drawOverlay repaints type 2 sprites on top, and getRow, getCol and canMove give callers the
 * cursor's cell and grid collisions.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapView extends Layer {
	private byte renderMode = 2; //0=draw straight to target 1=redraw back buffer every frame 2=scroll back buffer incrementally

	/**
	 * Each tileMap cell packs four values: bits 0-7 are the base tile, bits 8-15 the decorator,
	 * bits 16-23 the cover tile, and the value shifted right by 24 is the obstruction flag. A tile
	 * byte of 0 means empty, and n means tileFrames[n-1]. tileFrames holds the pixel origin of
	 * each tile inside tileImage.
	 */
	private Image tileImage; public int[][] tileMap; private PointData[] tileFrames = null;
    private short mapCols; private short mapRows;
	public byte tileWidth = 16; public byte tileHeight = 16;
	private short viewWidth = 240; private short viewHeight = 320;
	/**
	 * With the defaults these come to 15 columns (240/16) and 20 rows (320/16). They are computed
	 * once at field initialisation, so later changes to tileWidth or tileHeight do not update
	 * them.
	 */
	private short viewCols = (short) (viewWidth / tileWidth); private short viewRows = (short) (viewHeight / tileHeight);
    /**
     * Both buffers are one tile wider and taller than the view, 256x336 by default. A partly
     * visible extra column and row can then be drawn past the right and bottom edges while
     * scrolling.
     */
    private Image backBuffer = null; private Image shiftBuffer = null;
    /**
     * cameraTileX and cameraTileY are the top-left map cell used only by the constructor's
     * pre-render; scrolling afterwards is tracked in pixels through offsetX and offsetY.
     */
    private int cameraTileX = 0; private int cameraTileY = 0;
    private Graphics backGraphics = null; private Graphics shiftGraphics = null;
    /**
     * scrollX and scrollY hold the pixel shift of the current move, applied to the back buffer and
     * then reset to 0. offsetX and offsetY are the camera's top-left position in map pixels.
     * extraOffsetY pulls drawing up when the view height is not a whole number of rows.
     */
    private short scrollY; private short scrollX; public int offsetX = 0; public int offsetY = 0; public short extraOffsetY;
    /**
     * padX and padY centre a map narrower or shorter than the view. They are half the uncovered
     * width or height and are added to every draw position.
     */
    public int padX; public int padY;
	/**
	 * These edges mark a dead zone around the screen centre; the cursor moves freely inside it,
	 * and past it the camera scrolls instead. The shift by 4 multiplies by 16, so the defaults
	 * give left 96, right 128, top 144 and bottom 176.
	 */
	private int leftBound = ((viewCols/2)-1)<<4; private int rightBound = ((viewCols/2)+1)<<4; private int topBound = ((viewRows/2)-1)<<4; private int bottomBound = ((viewRows/2)+1)<<4;
    /**
     * move widens the current bounds to the screen edge when the camera reaches a map edge, so the
     * cursor can walk to the border. It restores them to the dead-zone values when the cursor
     * pushes against the opposite side.
     */
    private int curLeftBound = leftBound;
    private int curRightBound = rightBound;
    private int curTopBound = topBound;
    private int curBottomBound = bottomBound;
	/**
	 * The cursor is the player's point in screen pixels. The constructor leaves it 8 px right of
	 * and 14 px below the top-left of the start cell, so getCol and getRow resolve to that cell.
	 */
	public int cursorScreenX = 8; public int cursorScreenY = 14;
    /**
     * Each chest entry is read by getChestIndex as [0] a state that must be 0 to block, [2] column
     * and [3] row.
     */
    private int[][] chests;
    /**
     * frameIndexes is the table of tile-frame numbers that active sprites step through, indexed by
     * a sprite's frame plus its frameOffset.
     */
    private int[] frameIndexes;
    /**
     * The sprites array holds the caller-defined sprites first, followed by one sprite per cover
     * tile and per flag-2 cell, in row-major map order.
     */
    private TileSprite[] sprites;
    private MapNpc[] npcs;

    /**
     * The no-argument constructor leaves the map, tile frames, sprites and buffers unset.
     */
    public TileMapView() {}
    /**
     * Sets up a view from a tileset, a packed map and a start cell. The sprite count needs a full
     * map scan before the array can be allocated, so the map is walked twice: once to count, once
     * to fill. Any exception during setup is printed and swallowed, which leaves the object only
     * partly built.
     */
    public TileMapView(Image tileImage, int[][] tileMap, int playerStartX, int playerStartY, int[][] chestEntries, MapNpc[] npcs, int[] animationIndexes, int[][] spriteDefinitions, int[][] tileFrameDefinitions) {
        try {
        	this.chests = chestEntries;
			this.npcs = npcs;
        	this.tileImage = tileImage; this.mapCols = (short)tileMap[0].length; this.mapRows = (short)tileMap.length; this.tileMap = tileMap; this.frameIndexes = animationIndexes;
          	//***Count number of special tiles (needed for sprites)***
    		int extraSpecialSprites = 0;
    		// This count must match the fill loop below exactly, because the array is sized from
    		// it. A cell with both a cover tile and flag 2 counts twice.
    		for (int a = 0; a < tileMap.length; a++) {for (int b = 0; b < tileMap[a].length; b++) {
    			// Cover byte 0 gives -1 and is skipped. Any non-zero cover byte adds a sprite.
    			int coverTile = ((tileMap[a][b] >> 16) & 0xFF)-1; if (coverTile >= 0) { extraSpecialSprites++; } //Cover layer tile
    			// The arithmetic shift keeps the top byte's sign, so only a top byte of exactly 2
    			// matches here.
    			int wall = tileMap[a][b] >> 24; if (wall == 2) { extraSpecialSprites++; } //Obstruction flag 2
    		}}
    		//***Create sprites array (number of manual sprites + number of special sprites in map)***
    		int iter = 0;
    		if (spriteDefinitions != null) {
    			this.sprites = new TileSprite[spriteDefinitions.length + extraSpecialSprites];
				for (int a = 0; a < spriteDefinitions.length; a++) {
					// Each definition row is read as [0] type, [1] an index into
					// tileFrameDefinitions, [2] column and [3] row. The animation range is taken
					// from that entry's [2] and [3]. For example, the values 4 and 8 give 5 and
					// 8-4-1 = 3 as the last two arguments.
					sprites[a] = new TileSprite(spriteDefinitions[a][0], spriteDefinitions[a][2], spriteDefinitions[a][3], tileFrameDefinitions[spriteDefinitions[a][1]][2]+1, tileFrameDefinitions[spriteDefinitions[a][1]][3] - tileFrameDefinitions[spriteDefinitions[a][1]][2] - 1);
				}
				// iter now points at the first free slot, where the generated sprites start.
				iter = spriteDefinitions.length;
    		} else {
    			this.sprites = new TileSprite[extraSpecialSprites];
    		}
    		for (int a = 0; a < tileMap.length; a++) {
            	for (int b = 0; b < tileMap[a].length; b++) {
        			// The generated sprites are built with first argument 2 for cover tiles,
        			// carrying the cover frame, and 3 for flag-2 cells, carrying the flag value.
        			// Both get 0 as the last argument.
        			int coverTile = ((tileMap[a][b] >> 16) & 0xFF)-1; if (coverTile >= 0) { this.sprites[iter++] = new TileSprite(2,b,a,coverTile,0); } //Cover layer tile
        			int wall = tileMap[a][b] >> 24; if (wall == 2) { this.sprites[iter++] = new TileSprite(3,b,a,wall,0); } //Obstruction flag 2
        		}
    		}
    		//***Count and build tile frames***
          	int tilesPerRow = tileImage.getWidth()/tileWidth;
          	int tilesPerColumn = tileImage.getHeight()/tileHeight;
			// The tileset is cut row by row into whole tiles, and leftover pixels at the right or
			// bottom are ignored. For example, a 128x64 image gives 8x4 = 32 frames, and frame 10
			// starts at (10%8*16, 10/8*16) = (32, 16).
			this.tileFrames = new PointData[tilesPerRow*tilesPerColumn];
			for (int a = 0; a < this.tileFrames.length; a++) {
				this.tileFrames[a] = new PointData(this);
				tileFrames[a].offsetX = (short)((a % tilesPerRow) * tileWidth);
				tileFrames[a].offsetY = (short)((a / tilesPerRow) * tileHeight);
			}
            //***Initialize drawing buffers***
            if (backBuffer == null && (renderMode == 2 || renderMode == 1)) {
	            // Modes 1 and 2 both need the back buffer, and only mode 2 needs the shift buffer
	            // that move uses to scroll it.
	            backBuffer = Image.createImage(viewWidth+tileWidth,viewHeight+tileHeight); backGraphics = backBuffer.getGraphics();
	            if (renderMode == 2) {
		            shiftBuffer = Image.createImage(viewWidth+tileWidth,viewHeight+tileHeight); shiftGraphics = shiftBuffer.getGraphics();
	            }
            }
          	//***Set starting offset of camera based on player position***
    		this.cameraTileX = playerStartX-(this.viewCols/2);
    		// The right clamp runs before the left clamp. On a map narrower than the view, the
    		// right clamp goes negative and the left clamp then lifts it to 0.
    		if (this.cameraTileX + this.viewCols > mapCols) { this.cameraTileX = mapCols-this.viewCols; } // Prevent viewing past the right edge of map
    		if (this.cameraTileX < 0) { this.cameraTileX = 0; } // Prevent viewing past the left edge of map
    		this.cameraTileY = playerStartY - (this.viewRows/2); // Center vertically
    		if (this.cameraTileY > mapRows - this.viewRows) { this.cameraTileY = mapRows - this.viewRows; } // Prevent viewing past bottom edge of map
    		if (this.cameraTileY < 0) { this.cameraTileY = 0; } // Prevent viewing past top edge of map
			// Assign offsets based off calculations
			if (playerStartX > mapCols-1-(viewCols/2) && mapCols >= viewCols) {
				cursorScreenX = (viewCols - (mapCols-playerStartX)) * tileWidth;
    			offsetX = ((playerStartX-1)-(viewCols/2))*tileWidth;
    		} else if (playerStartX > viewCols/2 && mapCols >= viewCols) {
				// For example, start column 10 on a wide map gives cursor 7*16 = 112 and offsetX
				// 3*16 = 48, so pixel 112+8+48 = 168 falls in column 10.
				cursorScreenX = (viewCols/2)*tileWidth;
    			offsetX = (playerStartX-(viewCols/2))*tileWidth;
    		} else {
				// For example, a 10-column map in the 15-column view gets padX = (5*16)/2 = 40,
				// which centres it.
				if (mapCols < viewCols) { padX = ((viewCols - mapCols)*tileWidth)/2; }
				cursorScreenX = playerStartX*tileWidth;
			}
    		// The camera is clamped to the last offset that still fills the view. The clamp is
    		// skipped for maps narrower than the view.
    		if (offsetX > mapCols*tileWidth-viewWidth && mapCols*tileWidth >= viewWidth) {
    			offsetX = mapCols*tileWidth-viewWidth;
    		}
			if (playerStartY > mapRows-1-(viewRows/2) && mapRows >= viewRows) {
				cursorScreenY = (viewRows - (mapRows-playerStartY)) * tileHeight;
				offsetY = (playerStartY-(viewRows/2))*tileHeight;
    		} else if (playerStartY > viewRows/2 && mapRows >= viewRows) {
				cursorScreenY = (viewRows/2)*tileHeight;
    			offsetY = (playerStartY-(viewRows/2))*tileHeight;
    		} else {
    			if (mapRows < viewRows) { padY = ((viewRows - mapRows)*tileHeight)/2; }
				cursorScreenY = playerStartY*tileHeight;
			}
			if (offsetY >= mapRows*tileHeight-viewHeight && mapRows*tileHeight >= viewHeight) {
				// extraOffsetY is set only when the camera starts at its bottom limit. It is the
				// rows' pixel height minus the view height: 20*16-320 = 0 with the defaults, and
				// non-zero only when the view height is not a whole number of rows.
				extraOffsetY = (short)(viewRows*tileHeight-viewHeight);
				offsetY = mapRows*tileHeight-viewHeight;
    		}
    		
    		//***Draw scrolling level into graphics buffer***
    		if (renderMode == 2) {
    			// Paint tile background
    	        backGraphics.setColor(0); backGraphics.setClip(0,0,viewWidth+tileWidth,viewHeight+tileHeight); backGraphics.fillRect(0,0,viewWidth+tileWidth,viewHeight);
	    		// Draw tiles
				int spillRows = (viewHeight % tileHeight == 0) ? 0 : 1; // handle map sizes not integral to tile size (if remainder is 0, we don't need an additional row to be visible)
				// The bounds let y and x reach viewRows plus spill and viewCols inclusive, one
				// extra row and column. By default that is 21 rows and 16 columns, exactly filling
				// the 256x336 buffer. Near the map edge the bound shrinks to the last real row or
				// column.
				int maxRows = Math.min((mapRows-cameraTileY)-1, viewRows + spillRows); 
				int maxCols = Math.min((mapCols-cameraTileX)-1, viewCols); 
	    		// Only the base and decorator layers are pre-rendered here; cover tiles become
	    		// sprites and are drawn by renderSprites instead.
	    		for (int layers = 0; layers < 2; layers++) {
	    			for (int y = 0; y <= maxRows; y++) {
		                for (int x = 0; x <= maxCols; x++) {
		                	if (y+cameraTileY >= 0 && y+cameraTileY <= mapRows-1 && x+cameraTileX >= 0 && x+cameraTileX <= mapCols-1) {
				        		int tileFrame = 0;
					        	if (layers == 0) { tileFrame = (tileMap[y + cameraTileY][x + cameraTileX] & 0xFF)-1; } //Tile Layer (ignore 0+ ([0-1]=-1, [1-2]=0)
				        		else if (layers == 1) { tileFrame = ((tileMap[y + cameraTileY][x + cameraTileX] >> 8) & 0xFF)-1; } //Decorator Layer
				        		else if (layers == 2) { tileFrame = ((tileMap[y + cameraTileY][x + cameraTileX] >> 16) & 0xFF)-1; } //Cover Layer
				        		if (tileFrame != -1) {
				        			int currentFrame = tileFrame;
			                		short tileFrameX = this.tileFrames[currentFrame].offsetX;
			                		short tileFrameY = this.tileFrames[currentFrame].offsetY;
			                		// Each tile is drawn by clipping to its destination cell and
			                		// drawing the whole tileset shifted back by the frame's
			                		// origin. Only that frame then shows through the clip.
			                		backGraphics.setClip((x * tileWidth) + padX, (y * tileHeight) - (extraOffsetY) + padY, tileWidth, tileHeight);
			                		backGraphics.drawImage(tileImage, ((x * tileWidth)) - (tileFrameX) + padX, ((y * tileHeight)) - extraOffsetY - (tileFrameY) + padY, Graphics.TOP | Graphics.LEFT);
			                	}
		            		}
		                }
	    			}
	            }
    		}
    		//*** Initialize cursor ***
    		cursorScreenX = cursorScreenX + 8; cursorScreenY = cursorScreenY + 14;
    		//***Draw scrolling level into background***
    		if (renderMode == 1) {
    			// Mode 1 repaints the back buffer in render on every frame, so this first fill is
    			// only an initial picture.
    			drawTiles(backGraphics);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	/**
	 * Paints the view to the target according to renderMode. In mode 2 the sprites are drawn into
	 * the persistent back buffer, which move keeps scrolled. Mode 1 redraws all tiles into the
	 * buffer each frame without sprites. Mode 0 draws all tiles straight to the target.
	 */
	public final void render(Graphics graphics) {
		if (renderMode == 2) {
			graphics.setColor(0x000000); graphics.fillRect(0, 0, viewWidth, viewHeight); graphics.setClip(0, 0, viewWidth, viewHeight);
			// This non-top pass also advances animation, so each render call in mode 2 moves the
			// animation clocks forward.
			renderSprites(backGraphics,false); //render sprites into back buffer before blitting it
			graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );
    	} else if (renderMode == 1) {
    		backGraphics.setColor(0); backGraphics.setClip(0,0,viewWidth+tileWidth,viewHeight+tileHeight); backGraphics.fillRect(0,0,viewWidth+tileWidth,viewHeight);
    		drawTiles(backGraphics); //draw background tiles into back buffer
    		graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT ); //draw background buffer to screen
    	} else {
    		drawTiles(graphics);
    	}
    } private void renderSprites(Graphics graphics, boolean top) {
		// Find the starting and ending tile offsets in the map
		int startOffsetY = (offsetY - tileHeight) / tileHeight;
		int startOffsetX = (offsetX - tileWidth) / tileWidth;
		int tilesY = ((viewHeight / tileHeight)+2)+startOffsetY; //(viewHeight / tileHeight) amount of tiles in view
		int tilesX = ((viewWidth / tileWidth)+2)+startOffsetX; //(viewWidth / tileWidth) amount of tiles in view
		if (tilesY >= tileMap.length) { tilesY = tileMap.length; }
		if (tilesX >= tileMap[0].length) { tilesX = tileMap[0].length; }
		if (startOffsetY < 0) { startOffsetY = 0; }
		if (startOffsetX < 0) { startOffsetX = 0; }
		// Draw sprite over tiles (according to priority)
		if (this.sprites != null) {
			// There are two passes. The top pass, called from drawOverlay, takes every type 2
			// sprite with no view test. The normal pass takes only special or active sprites
			// inside the cell range.
			for (int a = 0; a < this.sprites.length; a++) {
				// Top pass draws only type 2 sprites, normal pass draws special or active sprites in view
				if ((top && this.sprites[a].type == 2)
					|| (this.sprites[a].special || this.sprites[a].active) && !top && this.sprites[a].x >= startOffsetX && this.sprites[a].x < tilesX && this.sprites[a].y >= startOffsetY && this.sprites[a].y < tilesY) {
					if (this.sprites[a].special) {
						if (this.offsetY == this.mapRows * this.tileHeight - viewHeight) {
						}
					} else {
						// A static sprite shows its own frame. An active sprite looks up
						// frameIndexes at frame plus frameOffset, so the frame changes as
						// frameOffset advances.
						int currentFrame = this.sprites[a].frame; //tile frame (static)
						if (this.sprites[a].active) { currentFrame = (this.frameIndexes[this.sprites[a].frame+this.sprites[a].frameOffset]); } //tile frame (active)
		           		// Determine more details about each sprite
						if (this.sprites[a].active) {
							// An active type 0 sprite is drawn, then the decorator and cover of
							// its cell are drawn over it again. This keeps the upper layers above
							// the animation. Type 1 restores only the cover.
							if (this.sprites[a].type == 0) {
		           				drawTile(graphics,currentFrame,this.sprites[a].x,this.sprites[a].y); // draw base tile
		           				int wallLayer = ((this.tileMap[this.sprites[a].y][this.sprites[a].x] >> 8) & 0xFF)-1;
								if (wallLayer >= 0) { drawTile(graphics,wallLayer,this.sprites[a].x,this.sprites[a].y); }
								int topLayer = ((this.tileMap[this.sprites[a].y][this.sprites[a].x] >> 16) & 0xFF)-1;
								if (topLayer >= 0) { drawTile(graphics,topLayer,this.sprites[a].x,this.sprites[a].y); }
							}
							else if (this.sprites[a].type == 1) {
		           				drawTile(graphics,currentFrame,this.sprites[a].x,this.sprites[a].y); // draw base tile
		           				int topLayer = ((this.tileMap[this.sprites[a].y][this.sprites[a].x] >> 16) & 0xFF)-1;
								if (topLayer >= 0) { drawTile(graphics,topLayer,this.sprites[a].x,this.sprites[a].y); }
							}
							else if (this.sprites[a].type == 2) {
		           				drawTile(graphics,currentFrame,this.sprites[a].x,this.sprites[a].y); // draw base tile
							}
						} else {
							// Inactive sprites reach this branch only in the top pass, as type 2,
							// and are drawn with their static frame.
							drawTile(graphics,currentFrame,this.sprites[a].x,this.sprites[a].y); // draw base tile
						}
					}
				}
				//***Animate sprites
				if (this.sprites[a].active && !top) {
					if (this.sprites[a].tick > 0) {
	           			this.sprites[a].frameOffset++;
		           		if (this.sprites[a].frameOffset > this.sprites[a].lastFrameOffset) { this.sprites[a].frameOffset = 0; }
		           		this.sprites[a].tick = 0;
	           		} else {
	           			this.sprites[a].tick++;
	           		}
				}
			}
		}
		// The clip is reset because every tile draw narrows it to one cell; without the reset,
		// later drawing on this Graphics would stay clipped.
		graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight); //Reset clipping to the full screen
	} private void drawTile(Graphics graphics, int currentFrame, int x, int y) {
    	short tileFrameX = this.tileFrames[currentFrame].offsetX;
		short tileFrameY = this.tileFrames[currentFrame].offsetY;
		short tempExtraOffsetY = this.extraOffsetY;
		//handle map sizes not integral to tile size
		if (this.offsetY == this.mapRows*this.tileHeight-viewHeight) {
			tempExtraOffsetY = 0;
		}
		// Draw the tile at the correct location based on our offset
		graphics.setClip((x * tileWidth) - this.offsetX + padX, (y * tileHeight) - this.offsetY + padY - (tempExtraOffsetY), tileWidth, tileHeight);
		graphics.drawImage(this.tileImage, ((x * tileWidth)+padX) - this.offsetX - (tileFrameX), ((y * tileHeight)+padY) - this.offsetY - tempExtraOffsetY - (tileFrameY), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Repaints all three layers over the visible range. Every cell gets its base first, then
	 * decorator, then cover, so upper layers always overdraw lower ones. For example, with offsetX
	 * 100 on 16-pixel tiles, columns 5 to 22 are covered, since (100-16)/16 = 5 and 15+3+5 = 23.
	 */
	private void drawTiles(Graphics graphics) {
		// Find the starting and ending tile offsets in the map
		int startOffsetY = (this.offsetY - this.tileWidth) / this.tileHeight;
		int startOffsetX = (this.offsetX - this.tileHeight) / this.tileWidth;
		int tilesY = ((this.viewHeight / this.tileHeight)+3)+startOffsetY; //(viewHeight / tileHeight) amount of tiles in view
		int tilesX = ((this.viewWidth / this.tileWidth)+3)+startOffsetX; //(viewWidth / tileWidth) amount of tiles in view
		// The end indices are clamped to the map size, and the start indices are clamped to 0, so
		// the loops never index outside tileMap.
		if (tilesY >= this.tileMap.length) { tilesY = this.tileMap.length; }
		if (tilesX >= this.tileMap[0].length) { tilesX = this.tileMap[0].length; }
		if (startOffsetY < 0) { startOffsetY = 0; }
		if (startOffsetX < 0) { startOffsetX = 0; }
		for (int layers = 0; layers < 3; layers++) {
			for (int y = startOffsetY; y < tilesY; y++) {
                for (int x = startOffsetX; x < tilesX; x++) {
                	// Handle layers
	        		int tileFrame = 0;
		        	if (layers == 0) { tileFrame = (tileMap[y][x] & 0xFF)-1; } //Tile Layer (ignore 0+ ([0-1]=-1, [1-2]=0)
	        		else if (layers == 1) { tileFrame = ((tileMap[y][x] >> 8) & 0xFF)-1; } //Decorator Layer
	        		else if (layers == 2) { tileFrame = ((tileMap[y][x] >> 16) & 0xFF)-1; } //Cover Layer
	        		if (tileFrame != -1) {
	        			int currentFrame = tileFrame;
	        			short tileFrameX = this.tileFrames[currentFrame].offsetX;
	        			short tileFrameY = this.tileFrames[currentFrame].offsetY;
	        			short tempExtraOffsetY = this.extraOffsetY;
	        			//handle map sizes not integral to tile size
	            		if (this.offsetY == this.mapRows*this.tileHeight-viewHeight) {
	            			tempExtraOffsetY = 0;
	            		}
	        			// Draw the tile at the correct location based on our offset
	            		graphics.setClip((x * tileWidth) - this.offsetX + padX, (y * tileHeight) - this.offsetY + padY - (tempExtraOffsetY), tileWidth, tileHeight);
	            		graphics.drawImage(this.tileImage, ((x * tileWidth)+padX) - this.offsetX - (tileFrameX), ((y * tileHeight)+padY) - this.offsetY - tempExtraOffsetY - (tileFrameY), Graphics.TOP | Graphics.LEFT);
	            	}
                }
			}
        }
	}
	
    /**
     * Call this after the main scene so that type 2 sprites, which include every cover tile, are
     * drawn over whatever was painted beneath them.
     */
    public final void drawOverlay(Graphics graphics) {
		renderSprites(graphics,true); // render tops of tall sprites over curtain layer
	}
	
	// Assists current location within the map
	public final int getRow() {
		// Gives the map row of the cursor point. For example, cursor 174 with offsetY 80 is pixel
		// 254, which is row 15.
		return this.getPixelY()/tileHeight;
	}
	public final int getCol() {
		return this.getPixelX()/tileWidth;
	}

	// Assists in determining current pixel cursor and clipping
	public final int getPixelX() {
		// Gives the cursor's position in map pixels, i.e. its screen position plus the camera
		// offset.
		return this.cursorScreenX+this.offsetX;
	}
	public final int getPixelY() {
		return this.cursorScreenY+this.offsetY;
	}
	
	/**
	 * Tests a proposed cell-level move for a caller. The target cell is checked only when the next
	 * column or row actually reaches the neighbour in that direction; otherwise, and for unknown
	 * directions, the move is allowed. A blocked target is one off the map, holding a blocking
	 * chest or visible NPC, or flagged 1.
	 */
	public final boolean canMove(int nextCol, int nextRow, int col, int row, byte direction) {
		switch (direction) {
			case 0:	// right
									if (nextCol >= col + 1) {
										if (col + 1 > this.mapCols - 1) { return false; } //map boundary
										else if (this.getChestIndex(col + 1,nextRow) != -1 || this.getNpcIndex(col + 1,nextRow) != -1) { return false; } //objects
										// Horizontal checks use nextRow as the row and vertical
										// checks use nextCol as the column, so a diagonal proposal
										// is tested at the new cross position.
										int blockingFlag = this.tileMap[nextRow][col + 1] >> 24;
										if (blockingFlag == 1) { // solid
											return false;
										}
									}
									break;
			case 1:	// left
									if (nextCol <= col - 1) {
										if (col - 1 < 0) { return false; } //map boundary
										else if (this.getChestIndex(col - 1,nextRow) != -1 || this.getNpcIndex(col - 1,nextRow) != -1) { return false; } //objects
										int blockingFlag = this.tileMap[nextRow][col - 1] >> 24;
										if (blockingFlag == 1) { // solid
											return false;
										}
									}
									break;
			case 2:	// up
									if (nextRow <= row - 1) {
										if (row - 1 < 0) { return false; } //map boundary
										else if (this.getChestIndex(nextCol,row - 1) != -1 || this.getNpcIndex(nextCol,row - 1) != -1) { return false; } //objects
										int blockingFlag = this.tileMap[row - 1][nextCol] >> 24;
										if (blockingFlag == 1) { // solid
											return false;
										}
									}
									break;
			case 3:	// down
									if (nextRow >= row + 1) {
										if (row + 1 > this.mapRows - 1) { return false; } //map boundary
										else if (this.getChestIndex(nextCol,row + 1) != -1 || this.getNpcIndex(nextCol,row + 1) != -1) { return false; } //objects
										int blockingFlag = this.tileMap[row + 1][nextCol] >> 24;
										if (blockingFlag == 1) { // solid
											return false;
										}
									}
									break;
		}
		return true;
	}
	
	/**
	 * Pixel-level collision test for one stepSize step of the cursor. The neighbouring cell is
	 * checked only once the leading edge would cross into it. When the cursor sits near the top of
	 * its cell or off its horizontal centre, the diagonal neighbour that its body overlaps is
	 * checked as well.
	 */
	private boolean canStep(byte direction) {
		switch (direction) {
			case 0:	// right
									// The leading edge is 7 px right of the cursor. For example,
									// at pixelX 168 with step 4, 179/16 = 11 = col+1, so column 11
									// is checked; at 164, 175/16 = 10, and the step needs no
									// check.
									if ((this.cursorScreenX+this.offsetX+this.stepSize+7)/tileWidth >= this.getCol() + 1) {
										if (this.getCol() + 1 > this.mapCols - 1) { return false; } //map boundary
										else if (this.getChestIndex(this.getCol() + 1,this.getRow()) != -1 || this.getNpcIndex(this.getCol() + 1,this.getRow()) != -1) { return false; } //objects
										else if (isSolid(this.getCol() + 1,this.getRow())) { //solid tile
											return false;
										} else if ((this.getPixelY() % 16) < 12 && (this.getChestIndex(this.getCol() + 1,this.getRow() - 1) != -1 || this.getNpcIndex(this.getCol() + 1,this.getRow() - 1) != -1 || isSolid(this.getCol() + 1,this.getRow() - 1))) { //tile bottom
											return false;
										}
									}
									break;
			case 1:	// left
									if ((this.cursorScreenX+this.offsetX-this.stepSize-7)/tileWidth <= this.getCol() - 1) {
										if (this.getCol() - 1 < 0) { return false; } //map boundary
										else if (this.getChestIndex(this.getCol() - 1,this.getRow()) != -1 || this.getNpcIndex(this.getCol() - 1,this.getRow()) != -1) { return false; } //objects
										else if (isSolid(this.getCol() - 1,this.getRow())) { //solid tile
											return false;
										} else if ((this.getPixelY() % 16) < 10 && (this.getChestIndex(this.getCol() - 1,this.getRow() - 1) != -1 || this.getNpcIndex(this.getCol() - 1,this.getRow() - 1) != -1 || isSolid(this.getCol() - 1,this.getRow() - 1))) { //tile bottom
											return false;
										}
									}
									break;
			case 2:	// up
									// For pixelY of 16 or more, (pixelY-16)/16 always equals
									// row-1, so every upward step checks the row above. Below 16
									// the truncated 0 exceeds -1 and the step is allowed.
									if ((this.cursorScreenY+this.offsetY-16)/tileHeight <= this.getRow() - 1) {
										if (this.getRow() - 1 < 0) { return false; } //map boundary
										else if (this.getChestIndex(this.getCol(),this.getRow() - 1) != -1 || this.getNpcIndex(this.getCol(),this.getRow() - 1) != -1) { return false; } //objects
										else if (isSolid(this.getCol(),this.getRow() - 1)) { //solid tile
											return false;
										} else if ((this.getPixelX() % 16) < 8 && (this.getChestIndex(this.getCol() - 1,this.getRow() - 1) != -1 || this.getNpcIndex(this.getCol() - 1,this.getRow() - 1) != -1 || isSolid(this.getCol() - 1,this.getRow() - 1))) { //tile left
											return false;
										} else if ((this.getPixelX() % 16) > 8 && (this.getChestIndex(this.getCol() + 1,this.getRow() - 1) != -1 || this.getNpcIndex(this.getCol() + 1,this.getRow() - 1) != -1 || isSolid(this.getCol() + 1,this.getRow() - 1))) { //tile right
											return false;
										}
									}
									break;
			case 3:	// down
									// For example, pixelY 174 with step 4 gives 178/16 = 11, so
									// row 11 is checked. No body margin is added downward.
									if ((this.cursorScreenY+this.offsetY+this.stepSize)/tileHeight >= this.getRow() + 1) {
										if (this.getRow() + 1 > this.mapRows - 1) { return false; } //map boundary
										else if (this.getChestIndex(this.getCol(),this.getRow() + 1) != -1 || this.getNpcIndex(this.getCol(),this.getRow() + 1) != -1) { return false; } //objects
										else if (isSolid(this.getCol(),this.getRow() + 1)) { //solid tile
											return false;
										} else if ((this.getPixelX() % 16) < 8 && (this.getChestIndex(this.getCol() - 1,this.getRow() + 1) != -1 || this.getNpcIndex(this.getCol() - 1,this.getRow() + 1) != -1 || isSolid(this.getCol() - 1,this.getRow() + 1))) { //tile left
											return false;
										} else if ((this.getPixelX() % 16) > 8 && (this.getChestIndex(this.getCol() + 1,this.getRow() + 1) != -1 || this.getNpcIndex(this.getCol() + 1,this.getRow() + 1) != -1 || isSolid(this.getCol() + 1,this.getRow() + 1))) { //tile right
											return false;
										}
									}
									break;
		}
		return true;
	}
	/**
	 * Cells outside the map are never solid; callers check map edges themselves before calling
	 * this.
	 */
	private boolean isSolid(int col, int row) {
	    if (col >= 0 && row >= 0 && row < this.tileMap.length && col < this.tileMap[row].length) {
			int value = (this.tileMap[row][col] >> 24); //obstruction flags
			if (value == 1) { // solid
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first chest at the cell whose state value is 0, or -1. Chests with
	 * other state values, or a null list, never block.
	 */
	public final int getChestIndex(int col, int row) {
		if (this.chests != null) {
			for (int a = 0; a < this.chests.length; a++) {
				if (this.chests[a][0] == 0 && this.chests[a][2] == col && this.chests[a][3] == row) {
					return a;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	/**
	 * Returns the first visible NPC whose position, as read through getX(false) and getY(false),
	 * matches the cell. It returns -1 for none or a null list.
	 */
	public final int getNpcIndex(int col, int row) {
        if (this.npcs != null) {
            for (int index = 0; index < this.npcs.length; index++) {
            	if (this.npcs[index].visible && this.npcs[index].getX(false) == col && this.npcs[index].getY(false) == row) {
            		return index;
            	}
            }
            return -1;
        } else {
            return -1;
        }	
	}
	
	// Handle key events
	public final void onKeyPressed(int keyCode) {
		// Two key codes map to each direction, and any other code is ignored. Each pressed key
		// moves by stepSize.
		switch (keyCode) {
			case 2:
			case 65536:
										this.move((byte) 2, this.stepSize); // up
										break;
			case 8:
			case 262144:
										this.move((byte) 1, this.stepSize); // left
										break;
			case 32:
			case 524288:
										this.move((byte) 0, this.stepSize); // right
										break;
			case 128:
			case 131072:
										this.move((byte) 3, this.stepSize); // down
										break;
		}
	}
	/**
	 * stepSize is the pixels per step. canStep always tests with stepSize rather than move's steps
	 * argument, so a different steps value is moved but not collision-tested at that distance.
	 */
	public int stepSize = 4;
	/**
	 * Applies one step in a direction if canStep allows it. Inside the dead zone the cursor moves.
	 * At a zone edge the cursor is pinned and the camera scrolls by steps instead, recording the
	 * shift in scrollX or scrollY. In mode 2 the back buffer is then shifted and the new edge is
	 * drawn.
	 */
	public final void move(byte direction, int steps) {
		switch (direction) {
			case 1:	// left
									// Determine if move is possible
									if (canStep((byte) 1)) {
										// Adjust camera
										if (this.offsetX <= 0) { this.curLeftBound = 0; }
		    							// For example, cursor at 104 (96+8) with offsetX 48,
		    							// moving 4 left: the cursor stays at 104, offsetX becomes
		    							// 44 and scrollX becomes +4, so the picture moves right.
		    							if (this.cursorScreenX <= this.curLeftBound + tileWidth / 2) {
		    								this.cursorScreenX = this.curLeftBound + tileWidth / 2;
		    								// Pushing against the left edge restores the right
		    								// dead-zone edge, undoing any widening from an earlier
		    								// stop at the right map edge.
		    								this.curRightBound = this.rightBound;
											if (this.offsetX > 0) {
			    								this.scrollX += steps;
											    this.offsetX -= steps;
											}
		    							} else {
		    								this.cursorScreenX -= steps;
		    							}
										if (this.offsetX <= 0) { this.offsetX = 0; }
									}
									break;
			case 0:	// right
									// Determine if move is possible
									if (canStep((byte) 0)) {
										// Adjust camera
										if (this.offsetX >= this.mapCols*this.tileWidth-this.viewWidth || this.mapCols*this.tileWidth <= this.viewWidth) { this.curRightBound = this.viewWidth; }
		    							if (this.cursorScreenX >= this.curRightBound - tileWidth / 2) {
		    								this.cursorScreenX = this.curRightBound - tileWidth / 2;
		    								this.curLeftBound = this.leftBound;
											if (this.offsetX < this.mapCols*this.tileWidth-this.viewWidth) {
			    								this.scrollX -= steps;
											    this.offsetX += steps;
											}
		    							} else {
		    								this.cursorScreenX += steps;
		    							}
										// An offset that overshoots the right limit is pulled back
										// to it, but only for maps at least as wide as the view.
										if (this.offsetX >= this.mapCols*this.tileWidth-this.viewWidth && this.mapCols*this.tileWidth >= this.viewWidth) {
								    		this.offsetX = this.mapCols*this.tileWidth-this.viewWidth;
								    	}
									}
									break;
			case 2:	// up
									// Determine if move is possible
									if (canStep((byte) 2)) {
										// Adjust camera
										if (this.offsetY <= 0) { this.curTopBound = 0; }
		    							if (this.cursorScreenY <= this.curTopBound + tileHeight / 2) {
		    								this.cursorScreenY = this.curTopBound + tileHeight / 2;
			    							this.curBottomBound = this.bottomBound;
											// The first upward scroll after extraOffsetY is set
											// consumes that extra amount before normal stepping
											// resumes.
											if (this.offsetY - this.extraOffsetY > 0) {
												if (this.extraOffsetY != 0) {
													this.scrollY += (steps-this.extraOffsetY);
											    	this.offsetY -= this.extraOffsetY;
											    	this.extraOffsetY = 0;
												} else {
			    									this.scrollY += steps;
												    this.offsetY -= steps;
												}
											    // If the scroll went past the top of the map, the
											    // camera is pinned at 0 and the extra offset is
											    // dropped.
											    if (this.offsetY - this.extraOffsetY <= 0) { // If we go past top with extraOffset, correct rendering
											    	if (this.offsetY - this.extraOffsetY < 0) { this.scrollY += (short)(this.scrollY - this.extraOffsetY); }
											    	this.extraOffsetY = 0;
											    	this.offsetY = 0;
											    }
											}
		    							} else {
		    								this.cursorScreenY -= steps;
		    							}
									}
									break;
			case 3:	// down
									// Determine if move is possible
									if (canStep((byte) 3)) {
										// Adjust camera
				    					if (this.offsetY == this.mapRows*this.tileHeight-this.viewHeight || this.mapRows*this.tileHeight < this.viewHeight) { this.curBottomBound = this.viewHeight; }
		    							if (this.cursorScreenY >= this.curBottomBound - tileHeight / 2) {
		    								this.cursorScreenY = curBottomBound - tileHeight / 2;
			    							this.curTopBound = this.topBound;
			    							if (this.offsetY < this.mapRows*this.tileHeight-this.viewHeight) {
			    								this.scrollY -= steps;
                                                this.offsetY += steps;
	                                            if (this.offsetY > this.mapRows*this.tileHeight-this.viewHeight && this.mapRows*this.tileHeight >= this.viewHeight) {
	                                                this.offsetY = this.mapRows*this.tileHeight-this.viewHeight; // clamp to bottom of map
											    }
			    							}
		    							} else {
		    								this.cursorScreenY += steps;
		    							}
									}
									break;
		}
		
		// Shift the back buffer by the scroll amount and draw the newly exposed tiles
		if (this.renderMode == 2) {
			// The shift goes through a second image so the buffer's pixels are not overwritten
			// while being copied. The old picture is drawn displaced by the scroll amount, which
			// leaves a strip on the leading side to redraw.
			shiftGraphics.setColor(0); shiftGraphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
	    	shiftGraphics.drawImage(backBuffer, this.scrollX, this.scrollY, Graphics.TOP | Graphics.LEFT );
	    	
			// At entry both scroll values are normally 0 and only the moved axis changes, so at
			// most one branch runs. When the cursor moved without scrolling, the buffer is copied
			// back unchanged.
			if (this.scrollX < 0) { // handle scrolling to right (increasing offsetX)
				short scrollOffsetY = (short)Math.max(0,this.offsetY / this.tileHeight);
				// This is the column entering at the right edge. For example, offsetX 52 gives
				// column 3+15 = 18, drawn at x 240-4 = 236, which covers pixels 236 to 251 of the
				// 256-wide buffer.
				short scrollOffsetX = (short)Math.min(this.mapCols-1,(this.offsetX / this.tileWidth)+this.viewCols); // the column that is new into frame
				short maxRows = (short)Math.min(this.mapRows,this.viewRows); 
	    		for (int layers = 0; layers < 2; layers ++) {
		            // The loop runs up to maxRows inclusive, so one extra row is drawn to cover
		            // the partly visible bottom cell.
		            for (int y = 0; y <= maxRows; y++) { // one extra tile needed for smooth scrolling
		            	// Build tile logic
		        		int tileFrame = 0;
		        		if (y + scrollOffsetY < this.mapRows) {
			            	if (layers == 0) { tileFrame = (tileMap[y + scrollOffsetY][scrollOffsetX] & 0xFF)-1; } //Tile Layer (ignore 0+ ([0-1]=-1, [1-2]=0)
			        		else if (layers == 1) { tileFrame = ((tileMap[y + scrollOffsetY][scrollOffsetX] >> 8) & 0xFF)-1; } //Decorator Layer
			        		else if (layers == 2) { tileFrame = ((tileMap[y + scrollOffsetY][scrollOffsetX] >> 16) & 0xFF)-1; } //Cover Layer
			        		if (y + scrollOffsetY < this.mapRows) {
			        			if (tileFrame != -1) {
			        			    int currentFrame = tileFrame;
			                		short tileFrameX = this.tileFrames[currentFrame].offsetX;
			                		short tileFrameY = this.tileFrames[currentFrame].offsetY;
			                	    shiftGraphics.setClip(((this.viewCols*this.tileWidth)-(this.offsetX%this.tileWidth))+padX, (y * this.tileHeight)-(this.offsetY%this.tileHeight)+padY, this.tileWidth, this.tileHeight);
				                	shiftGraphics.drawImage(tileImage, ((this.viewCols*this.tileWidth)-(this.offsetX%this.tileWidth)) - (tileFrameX)+padX, ((y * this.tileHeight)-(this.offsetY%this.tileHeight)+padY) - (tileFrameY), Graphics.TOP | Graphics.LEFT);
			                	} else {
			                		// An empty base cell is filled with the colour set before the
			                		// shift. This overwrites the pixels carried over by the shift
			                		// that would otherwise show there.
			                		if (tileFrame == -1 && layers == 0) {
		    	                	    shiftGraphics.setClip(((this.viewCols*this.tileWidth)-(this.offsetX%this.tileWidth))+padX, (y * this.tileHeight)-(this.offsetY%this.tileHeight)+padY, this.tileWidth, this.tileHeight);
		    	                		shiftGraphics.fillRect(((this.viewCols*this.tileWidth)-(this.offsetX%this.tileWidth))+padX, (y * this.tileHeight)-(this.offsetY%this.tileHeight)+padY, this.tileWidth, this.tileHeight);			                			
			                		}
			                	}
			            	}
		        		}
		            }
	    		}
			} else if (this.scrollX > 0) { // handle scrolling to left (decreasing offsetX)
				short scrollOffsetY = (short)Math.max(0,this.offsetY / this.tileHeight);
				// This is the first visible column, drawn starting at -(offsetX%16). For example,
				// offsetX 44 gives column 2 at x -12, so its right 4 px show.
				short scrollOffsetX = (short)Math.max(0,(this.offsetX / this.tileWidth)); // the column that is new into frame
				short maxRows = (short)Math.min(this.mapRows,this.viewRows); 
	    		for (int layers = 0; layers < 2; layers ++) {
		            for (int y = 0; y <= maxRows; y++) {
		            	// Build tile logic
		        		int tileFrame = 0;
		        		if (y + scrollOffsetY < this.mapRows) {
			            	if (layers == 0) { tileFrame = (tileMap[y + scrollOffsetY][scrollOffsetX] & 0xFF)-1; } //Tile Layer (ignore 0+ ([0-1]=-1, [1-2]=0)
			        		else if (layers == 1) { tileFrame = ((tileMap[y + scrollOffsetY][scrollOffsetX] >> 8) & 0xFF)-1; } //Decorator Layer
			        		else if (layers == 2) { tileFrame = ((tileMap[y + scrollOffsetY][scrollOffsetX] >> 16) & 0xFF)-1; } //Cover Layer
			        		if (y + scrollOffsetY < this.mapRows) {
			        			if (tileFrame != -1) {
			        			    int currentFrame = tileFrame;
			                		short tileFrameX = this.tileFrames[currentFrame].offsetX;
			                		short tileFrameY = this.tileFrames[currentFrame].offsetY;
			                	    shiftGraphics.setClip((-(this.offsetX%this.tileWidth))+padX, (y * this.tileHeight)-(this.offsetY%this.tileHeight)+padY, this.tileWidth, this.tileHeight);
				                	shiftGraphics.drawImage(tileImage, (-(this.offsetX%this.tileWidth)) - (tileFrameX)+padX, ((y * this.tileHeight)-(this.offsetY%this.tileHeight)+padY) - (tileFrameY), Graphics.TOP | Graphics.LEFT);
			                	}
			            	}
		        		}
		            }
	    		}
			} else if (this.scrollY < 0) { // handle scrolling to bottom (increasing offsetY)
				// This is the row entering at the bottom. For example, offsetY 36 gives row 2+20 =
				// 22, drawn at y 320-4 = 316.
				short scrollOffsetY = (short)Math.min(this.mapRows-1,(this.offsetY / this.tileHeight)+this.viewRows); // the row that is new into frame
				short maxCols = (short)Math.min(this.mapCols-1,this.viewCols); 
				short scrollOffsetX = (short)Math.max(0,(this.offsetX / this.tileWidth)); // the first visible column
	    		for (int layers = 0; layers < 2; layers ++) {
		            for (int x = 0; x <= maxCols; x++) {
	                	// Handle layers
		            	if (x + scrollOffsetX < this.mapCols) {
			        		int tileFrame = 0;
				        	if (layers == 0) { tileFrame = (tileMap[scrollOffsetY][x+scrollOffsetX] & 0xFF)-1; } //Tile Layer (ignore 0+ ([0-1]=-1, [1-2]=0)
			        		else if (layers == 1) { tileFrame = ((tileMap[scrollOffsetY][x+scrollOffsetX] >> 8) & 0xFF)-1; } //Decorator Layer
			        		else if (layers == 2) { tileFrame = ((tileMap[scrollOffsetY][x+scrollOffsetX] >> 16) & 0xFF)-1; } //Cover Layer
			        		if (x + scrollOffsetX < this.mapCols) {
			        			if (tileFrame != -1) {
			        				int currentFrame = tileFrame;
				                	short tileFrameX = this.tileFrames[currentFrame].offsetX;
				                	short tileFrameY = this.tileFrames[currentFrame].offsetY;
			        				shiftGraphics.setClip((x * this.tileWidth)-(this.offsetX%this.tileWidth)+padX, ((this.viewRows * this.tileHeight)-(this.offsetY%this.tileHeight))+padY, this.tileWidth, this.tileHeight);
				                	shiftGraphics.drawImage(tileImage, ((x * this.tileWidth)+padX) - (this.offsetX%this.tileWidth) - (tileFrameX), (((this.viewRows * this.tileHeight)-(this.offsetY%this.tileHeight))+padY) - (tileFrameY), Graphics.TOP | Graphics.LEFT);
			        			}
			        		}
		            	}
		            }
			    }
			} else if (this.scrollY > 0) { // handle scrolling to top (decreasing offsetY)
				// This is the first visible row, drawn starting at -(offsetY%16) so that only its
				// lower part shows.
				short scrollOffsetY = (short)Math.max(0,this.offsetY / this.tileHeight);
				short maxCols = (short)Math.min(this.mapCols-1,this.viewCols); 
				short scrollOffsetX = (short)Math.max(0,(this.offsetX / this.tileWidth)); // the first visible column
		    	for (int layers = 0; layers < 2; layers ++) {
		    		for (int x = 0; x <= maxCols; x++) {
	                	// Handle layers
		            	if (x + scrollOffsetX < this.mapCols) {
			        		int tileFrame = 0;
				        	if (layers == 0) { tileFrame = (tileMap[scrollOffsetY][x+scrollOffsetX] & 0xFF)-1; } //Tile Layer (ignore 0+ ([0-1]=-1, [1-2]=0)
			        		else if (layers == 1) { tileFrame = ((tileMap[scrollOffsetY][x+scrollOffsetX] >> 8) & 0xFF)-1; } //Decorator Layer
			        		else if (layers == 2) { tileFrame = ((tileMap[scrollOffsetY][x+scrollOffsetX] >> 16) & 0xFF)-1; } //Cover Layer
			        		if (x + scrollOffsetX < this.mapCols) {
			        			if (tileFrame != -1) {
			        				int currentFrame = tileFrame;
		                			short tileFrameX = this.tileFrames[currentFrame].offsetX;
		                			short tileFrameY = this.tileFrames[currentFrame].offsetY;
				        			shiftGraphics.setClip((x * this.tileWidth)+padX-(this.offsetX%this.tileWidth), -(this.offsetY%this.tileHeight)+padY, this.tileWidth, this.tileHeight);
				                	shiftGraphics.drawImage(tileImage, ((x * this.tileWidth)+padX) - (this.offsetX%this.tileWidth) - (tileFrameX), (-(this.offsetY%this.tileHeight)+padY) - (tileFrameY), Graphics.TOP | Graphics.LEFT);
			        			}
			        		}
		            	}
		            }
		    	}
			}
			// The clips are reset to the full buffers before the shifted picture is copied back
			// into the back buffer, which render then blits.
			shiftGraphics.setClip(0,0,this.viewWidth+this.tileWidth,this.viewHeight+this.tileHeight);
            backGraphics.setColor(0); backGraphics.setClip(0,0,this.viewWidth+this.tileWidth,this.viewHeight+this.tileHeight);
            backGraphics.drawImage(shiftBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// Reset the scroll amount of the moved axis
		if (direction == 2 || direction == 3) {
			this.scrollY = 0;
		} else {
			this.scrollX = 0;
		}
    }
	
}
