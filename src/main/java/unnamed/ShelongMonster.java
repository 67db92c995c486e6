/*
 * Defines a flying monster actor whose attack and skill drop Bomb projectiles into a vector shared
 * with its owner. The constructor passes the animation sequences and shot frame to init, then sets
 * position, body size, images, stats and hit points. attackUpdate and skillUpdate are per-tick
 * steps. Each one advances animIndex through its sequence, sets frameIndex from it, adds bombs on
 * set entries, and calls setState(-1) when the action ends.
 */
package unnamed;

import java.util.Vector;

public final class ShelongMonster extends Actor 
{
	String[] imagePaths = {
		"/res/battle/monster/shelong/0.png", 
		"/res/battle/monster/shelong/1.png", 
		"/res/battle/monster/shelong/2.png", 
		"/res/battle/monster/shelong/3.png", 
		"/res/battle/monster/shelong/4.png", 
		"/res/battle/monster/shelong/5.png", 
		"/res/battle/monster/shelong/6.png", 
		"/res/battle/monster/shelong/7.png",
		"/res/battle/monster/shelong/8.png"};
	
	private int[] standSequence = {0, 1, 2, 1};
	private int[] walkSequence = {0, 1, 2, 1};
	
	/**
	 * Index 1 holds frame 4, which launches one bomb. The trailing 7s hold the shot frame while
	 * burst counts down.
	 */
	private int[] attackSequence = {3,4,5,5,7,7,7};
	/**
	 * Index 6 is where the skill drops its three bombs.
	 */
	private int[] skillSequence = {3,4,5,6,6,6,6,6,6,6,7,7,7};
	private int[] knockSequence = {8};
	
	// Each tick spent on this frame counts the burst down.
	private byte shotFrame = 7;
	
	int bombX;
	
	// Shared list that new projectiles are added to.
	private Vector projectiles;
	
	boolean sinking;
	
	public ShelongMonster(int statsId, int maxHp, Vector projectiles, SmokeEffect smoke, int x, int y)
	{
		init(smoke, standSequence, walkSequence, attackSequence, knockSequence, shotFrame);
		// Bombs created in the update methods are added to this shared vector.
		this.projectiles = projectiles;
		
		state = 0;	
		speed = 1;
		walkFrameDelay = 8;

		usesGravity = false;
		stateList = new short[]{0, 4, 5};
		hpBar = new ProgressBar(null);
		ImageCache.loadImages(imagePaths);
		fadeLimit = 20;
		
		active = true;
		blinking = false;
		
		this.x = (short) x;
		this.y = (short) y;
		bodyWidth = 84;
		bodyHeight = 80; 
		
		hasSkill = true;
		
		// setMaxHp runs after loadStats, so the maxHp argument is applied last.
		loadStats(statsId);
		setMaxHp(maxHp);
	}

	public final void attackUpdate()
	{
		// The timer counts up to actionFrameDelay before resetting. With a delay of 2, the index
		// advances on every third tick.
		if (actionTimer >= actionFrameDelay)
		{
			animIndex++;

			// Clamping keeps the last frame on screen until burst runs out, and keeps the array
			// lookups in bounds.
			if (animIndex > (attackSequence.length - 1))
			{
				animIndex = (byte) (attackSequence.length - 1);
			}

			// This is tested only when the index advances. It moves onto index 1 once per attack,
			// so one bomb is added.
			if (attackSequence[animIndex] == 4)
			{
				projectiles.addElement(new Bomb(attack, getX(), 130, (byte) 2, (byte) facing, 10, 5));
			}

			actionTimer = 0;
		} 
		else 
		{
			actionTimer++;
		}

		// This runs on every tick, not just when the index advances.
		if (attackSequence[animIndex] == shotFrame)
		{
			burst--;
		}

		frameIndex = (short) attackSequence[animIndex];
		if (burst <= 0)
		{
			setState(-1);
		}
	}
	
	public final void skillUpdate()
	{
		if (actionTimer >= actionFrameDelay)
		{
			animIndex++;
			
			// Index 6 is reached only once, so the three bombs drop together. Two of them are
			// offset to either side of bombX by randomRange(30,30).
			if (animIndex == 6)
			{
				projectiles.addElement(new Bomb(attack, bombX, 100, (byte) 3, (byte) facing, 10, 5));
				projectiles.addElement(new Bomb(attack, (bombX + UiDraw.randomRange(30,30)), 100, (byte) 3, (byte) facing, 10, 5));
				projectiles.addElement(new Bomb(attack, (bombX - UiDraw.randomRange(30,30)), 100, (byte) 3, (byte) facing, 10, 5));
			}

			actionTimer = 0;
		} 

		else 
		{
			actionTimer++;
		}

		// After the last entry the index is clamped back, so the lookup below stays in range, and
		// the skill ends.
		if (animIndex > skillSequence.length - 1)
		{
			animIndex = (byte) (skillSequence.length - 1);
			setState(-1);
		}

		frameIndex = (short) skillSequence[animIndex];
	}
}
