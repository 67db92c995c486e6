package unnamed;

import java.util.Vector;

public final class ActorSlot {
   public byte type = 0;
   WolfMonster wolf;
   ManMonster hawk;
   LionMonster bear;
   LiumangMonster deer;
   ShenvMonster tiger;
   ShelongMonster snake;
   ShuyaoMonster fox;
   HudieMonster spirit;
   MonsterSprite ghost;
   HuoyaojingMonster crane;
   BlackDragon ogre;

   public ActorSlot(int statsId, int maxHp, Vector primaryList, Vector secondaryList, BattleEffectList effectList, SmokeEffect smoke, int kind, int x, int y, int flashFlag) {
      this.type = (byte)kind;
      switch(this.type) {
      case 0:
         this.wolf = new WolfMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.wolf.setBoss(true);
         }
         break;
      case 1:
         this.hawk = new ManMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.hawk.setBoss(true);
         }
         break;
      case 2:
         this.bear = new LionMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.bear.setBoss(true);
         }
         break;
      case 3:
         this.tiger = new ShenvMonster(statsId, 0, smoke, x, y);
         if(flashFlag == 1) {
            this.tiger.setBoss(true);
         }
         break;
      case 4:
         this.deer = new LiumangMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.deer.setBoss(true);
         }
         break;
      case 5:
         this.snake = new ShelongMonster(statsId,0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.snake.setBoss(true);
         }
         break;
      case 6:
         this.fox = new ShuyaoMonster(statsId, 0, secondaryList, effectList, smoke, x, y);
         if(flashFlag == 1) {
            this.fox.setBoss(true);
         }
         break;
      case 7:
         this.spirit = new HudieMonster(statsId, 0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.spirit.setBoss(true);
         }
         break;
      case 8:
         this.ghost = new MonsterSprite(statsId, 0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.ghost.setBoss(true);
         }
         break;
      case 9:
         this.crane = new HuoyaojingMonster(statsId, 0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.crane.setBoss(true);
         }
         break;
      case 10:
         this.ogre = new BlackDragon(statsId, 0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.ogre.setBoss(true);
         }
      }

   }

   public final boolean isReady() {
      switch(this.type) {
      case 0:
         return this.wolf.hasSkill;
      case 1:
         return this.hawk.hasSkill;
      case 2:
         return this.bear.hasSkill;
      case 3:
         return this.tiger.hasSkill;
      case 4:
         return this.deer.hasSkill;
      case 5:
         return this.snake.hasSkill;
      case 6:
         return this.fox.hasSkill;
      case 7:
         return this.spirit.hasSkill;
      case 8:
         return this.ghost.hasSkill;
      case 9:
         return this.crane.hasSkill;
      case 10:
         return this.ogre.hasSkill;
      default:
         return false;
      }
   }

   public final byte getKind() {
      switch(this.type) {
      case 0:
         return this.wolf.state;
      case 1:
         return this.hawk.state;
      case 2:
         return this.bear.state;
      case 3:
         return this.tiger.state;
      case 4:
         return this.deer.state;
      case 5:
         return this.snake.state;
      case 6:
         return this.fox.state;
      case 7:
         return this.spirit.state;
      case 8:
         return this.ghost.state;
      case 9:
         return this.crane.state;
      case 10:
         return this.ogre.state;
      default:
         System.out.println("null\u6570\u7ec4");
         return 0;
      }
   }

   public final short[][] getPoints() {
      switch(this.type) {
      case 0:
         return this.wolf.bodyBoxes;
      case 1:
         return this.hawk.bodyBoxes;
      case 2:
         return this.bear.bodyBoxes;
      case 3:
         return this.tiger.bodyBoxes;
      case 4:
         return this.deer.bodyBoxes;
      case 5:
         return this.snake.bodyBoxes;
      case 6:
         return this.fox.bodyBoxes;
      case 7:
         return this.spirit.bodyBoxes;
      case 8:
         return this.ghost.bodyBoxes;
      case 9:
         return this.crane.bodyBoxes;
      case 10:
         return this.ogre.bodyBoxes;
      default:
         System.out.println("null\u6570\u7ec42");
         return null;
      }
   }

    public final boolean isActive() {
      return this.type == 0?this.wolf.active:(this.type == 1?this.hawk.active:(this.type == 2?this.bear.active:(this.type == 3?this.tiger.active:(this.type == 4?this.deer.active:(this.type == 5?this.snake.active:(this.type == 6?this.fox.active:(this.type == 7?this.spirit.active:(this.type == 8?this.ghost.active:(this.type == 9?this.crane.active:this.type == 10 && this.ogre.active)))))))));
   }

   public final void setState(byte state) {
      if(this.type == 0) {
         this.wolf.facing = state;
      } else if(this.type == 1) {
         this.hawk.facing = state;
      } else if(this.type == 2) {
         this.bear.facing = state;
      } else if(this.type == 3) {
         this.tiger.facing = state;
      } else if(this.type == 4) {
         this.deer.facing = state;
      } else if(this.type == 5) {
         this.snake.facing = state;
      } else if(this.type == 6) {
         this.fox.facing = state;
      } else if(this.type == 7) {
         this.spirit.facing = state;
      } else if(this.type == 8) {
         this.ghost.facing = state;
      } else if(this.type == 9) {
         this.crane.facing = state;
      } else if(this.type == 10) {
         this.ogre.facing = state;
      }

   }

   public final short getDamage() {
      return this.type == 0?(short)this.wolf.getX():(this.type == 1?(short)this.hawk.getX():(this.type == 2?(short)this.bear.getX():(this.type == 3?(short)this.tiger.getX():(this.type == 4?(short)this.deer.getX():(this.type == 5?(short)this.snake.getX():(this.type == 6?(short)this.fox.getX():(this.type == 7?(short)this.spirit.getX():(this.type == 8?(short)this.ghost.getX():(this.type == 9?(short)this.crane.getX():(this.type == 10?(short)this.ogre.getX():0))))))))));
   }

}
