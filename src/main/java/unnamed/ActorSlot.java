/*
 * Wraps one battle monster of any of eleven kinds behind a single kind code, so callers can handle
 * them alike. The constructor builds only the monster that matches the code and leaves every other
 * monster field null. Each accessor then switches on the same code and forwards to that one
 * object. Codes outside 0 to 10 build nothing, and the accessors fall back to false, 0, null or no
 * action. The kind also decides which shared battle objects a monster receives: the bomb list goes
 * only to kinds 5 and 7 to 10, and the arrow and effect lists only to kind 6.
 */
package unnamed;

import java.util.Vector;

public final class ActorSlot {
   /**
    * Kind code set by the constructor. Case numbers do not follow the field order: 3 builds the
    * shenv field and 4 the liumang field. Changing the code after construction points the
    * accessors at a field that is still null.
    */
   public byte type = 0;
   WolfMonster wolf;
   ManMonster man;
   LionMonster lion;
   LiumangMonster liumang;
   ShenvMonster shenv;
   ShelongMonster shelong;
   ShuyaoMonster shuyao;
   HudieMonster hudie;
   YaojingMonster yaojing;
   HuoyaojingMonster huoyaojing;
   BlackDragon blackDragon;

   public ActorSlot(int statsId, int maxHp, Vector bombs, Vector arrows, BattleEffectList effectList, SmokeEffect smoke, int monsterType, int x, int y, int flashFlag) {
      // The int code is narrowed to a byte and so wraps; for example 256 becomes 0 and builds a
      // wolf.
      this.type = (byte)monsterType;
      switch(this.type) {
      case 0:
         this.wolf = new WolfMonster(statsId,0, smoke, x, y);
         // Only a flashFlag of exactly 1 marks the new monster as a boss; any other value leaves
         // it unmarked. Every branch below repeats this check.
         if(flashFlag == 1) {
            this.wolf.setBoss(true);
         }
         break;
      case 1:
         this.man = new ManMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.man.setBoss(true);
         }
         break;
      case 2:
         this.lion = new LionMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.lion.setBoss(true);
         }
         break;
      case 3:
         this.shenv = new ShenvMonster(statsId, 0, smoke, x, y);
         if(flashFlag == 1) {
            this.shenv.setBoss(true);
         }
         break;
      case 4:
         this.liumang = new LiumangMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.liumang.setBoss(true);
         }
         break;
      case 5:
         // Kinds from here on also receive the shared bomb list, except kind 6, which gets the
         // arrow list and the effect list instead.
         this.shelong = new ShelongMonster(statsId,0, bombs, smoke, x, y);
         if(flashFlag == 1) {
            this.shelong.setBoss(true);
         }
         break;
      case 6:
         this.shuyao = new ShuyaoMonster(statsId, 0, arrows, effectList, smoke, x, y);
         if(flashFlag == 1) {
            this.shuyao.setBoss(true);
         }
         break;
      case 7:
         this.hudie = new HudieMonster(statsId, 0, bombs, smoke, x, y);
         if(flashFlag == 1) {
            this.hudie.setBoss(true);
         }
         break;
      case 8:
         this.yaojing = new YaojingMonster(statsId, 0, bombs, smoke, x, y);
         if(flashFlag == 1) {
            this.yaojing.setBoss(true);
         }
         break;
      case 9:
         this.huoyaojing = new HuoyaojingMonster(statsId, 0, bombs, smoke, x, y);
         if(flashFlag == 1) {
            this.huoyaojing.setBoss(true);
         }
         break;
      case 10:
         this.blackDragon = new BlackDragon(statsId, 0, bombs, smoke, x, y);
         if(flashFlag == 1) {
            this.blackDragon.setBoss(true);
         }
      }

   }

   /**
    * Returns the hasSkill flag of the monster the code selects; an unknown code reports false.
    */
   public final boolean hasSpecialAttack() {
      switch(this.type) {
      case 0:
         return this.wolf.hasSkill;
      case 1:
         return this.man.hasSkill;
      case 2:
         return this.lion.hasSkill;
      case 3:
         return this.shenv.hasSkill;
      case 4:
         return this.liumang.hasSkill;
      case 5:
         return this.shelong.hasSkill;
      case 6:
         return this.shuyao.hasSkill;
      case 7:
         return this.hudie.hasSkill;
      case 8:
         return this.yaojing.hasSkill;
      case 9:
         return this.huoyaojing.hasSkill;
      case 10:
         return this.blackDragon.hasSkill;
      default:
         return false;
      }
   }

   /**
    * Forwards the selected monster's state byte. For an unknown code it prints a diagnostic line
    * to standard output and returns 0, which callers cannot tell apart from a real state 0.
    */
   public final byte getState() {
      switch(this.type) {
      case 0:
         return this.wolf.state;
      case 1:
         return this.man.state;
      case 2:
         return this.lion.state;
      case 3:
         return this.shenv.state;
      case 4:
         return this.liumang.state;
      case 5:
         return this.shelong.state;
      case 6:
         return this.shuyao.state;
      case 7:
         return this.hudie.state;
      case 8:
         return this.yaojing.state;
      case 9:
         return this.huoyaojing.state;
      case 10:
         return this.blackDragon.state;
      default:
         System.out.println("null\u6570\u7ec4");
         return 0;
      }
   }

   /**
    * Returns the bodyBoxes array held by the selected monster. An unknown code prints a diagnostic
    * and returns null, so callers must check for null before indexing.
    */
   public final short[][] getHitboxes() {
      switch(this.type) {
      case 0:
         return this.wolf.bodyBoxes;
      case 1:
         return this.man.bodyBoxes;
      case 2:
         return this.lion.bodyBoxes;
      case 3:
         return this.shenv.bodyBoxes;
      case 4:
         return this.liumang.bodyBoxes;
      case 5:
         return this.shelong.bodyBoxes;
      case 6:
         return this.shuyao.bodyBoxes;
      case 7:
         return this.hudie.bodyBoxes;
      case 8:
         return this.yaojing.bodyBoxes;
      case 9:
         return this.huoyaojing.bodyBoxes;
      case 10:
         return this.blackDragon.bodyBoxes;
      default:
         System.out.println("null\u6570\u7ec42");
         return null;
      }
   }

    /**
     * Same dispatch as the switches, written as a ternary chain. The last branch needs both code
     * 10 and an active dragon, so any code above 10 yields false.
     */
    public final boolean isActive() {
      return this.type == 0?this.wolf.active:(this.type == 1?this.man.active:(this.type == 2?this.lion.active:(this.type == 3?this.shenv.active:(this.type == 4?this.liumang.active:(this.type == 5?this.shelong.active:(this.type == 6?this.shuyao.active:(this.type == 7?this.hudie.active:(this.type == 8?this.yaojing.active:(this.type == 9?this.huoyaojing.active:this.type == 10 && this.blackDragon.active)))))))));
   }

   /**
    * Writes the facing byte straight into the selected monster; an unknown code drops it without
    * any message.
    */
   public final void setFacing(byte facing) {
      if(this.type == 0) {
         this.wolf.facing = facing;
      } else if(this.type == 1) {
         this.man.facing = facing;
      } else if(this.type == 2) {
         this.lion.facing = facing;
      } else if(this.type == 3) {
         this.shenv.facing = facing;
      } else if(this.type == 4) {
         this.liumang.facing = facing;
      } else if(this.type == 5) {
         this.shelong.facing = facing;
      } else if(this.type == 6) {
         this.shuyao.facing = facing;
      } else if(this.type == 7) {
         this.hudie.facing = facing;
      } else if(this.type == 8) {
         this.yaojing.facing = facing;
      } else if(this.type == 9) {
         this.huoyaojing.facing = facing;
      } else if(this.type == 10) {
         this.blackDragon.facing = facing;
      }

   }

   /**
    * Each coordinate passes through a short cast, which keeps only its low 16 bits; an unknown
    * code returns 0.
    */
   public final short getX() {
      return this.type == 0?(short)this.wolf.getX():(this.type == 1?(short)this.man.getX():(this.type == 2?(short)this.lion.getX():(this.type == 3?(short)this.shenv.getX():(this.type == 4?(short)this.liumang.getX():(this.type == 5?(short)this.shelong.getX():(this.type == 6?(short)this.shuyao.getX():(this.type == 7?(short)this.hudie.getX():(this.type == 8?(short)this.yaojing.getX():(this.type == 9?(short)this.huoyaojing.getX():(this.type == 10?(short)this.blackDragon.getX():0))))))))));
   }

}
