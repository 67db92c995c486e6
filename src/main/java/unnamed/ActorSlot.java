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
            this.wolf.flash(true);
         }
         break;
      case 1:
         this.hawk = new ManMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.hawk.flash(true);
         }
         break;
      case 2:
         this.bear = new LionMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.bear.flash(true);
         }
         break;
      case 3:
         this.tiger = new ShenvMonster(statsId, 0, smoke, x, y);
         if(flashFlag == 1) {
            this.tiger.flash(true);
         }
         break;
      case 4:
         this.deer = new LiumangMonster(statsId,0, smoke, x, y);
         if(flashFlag == 1) {
            this.deer.flash(true);
         }
         break;
      case 5:
         this.snake = new ShelongMonster(statsId,0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.snake.flash(true);
         }
         break;
      case 6:
         this.fox = new ShuyaoMonster(statsId, 0, secondaryList, effectList, smoke, x, y);
         if(flashFlag == 1) {
            this.fox.flash(true);
         }
         break;
      case 7:
         this.spirit = new HudieMonster(statsId, 0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.spirit.flash(true);
         }
         break;
      case 8:
         this.ghost = new MonsterSprite(statsId, 0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.ghost.flash(true);
         }
         break;
      case 9:
         this.crane = new HuoyaojingMonster(statsId, 0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.crane.flash(true);
         }
         break;
      case 10:
         this.ogre = new BlackDragon(statsId, 0, primaryList, smoke, x, y);
         if(flashFlag == 1) {
            this.ogre.flash(true);
         }
      }

   }

   public final boolean isReady() {
      switch(this.type) {
      case 0:
         return this.wolf.ready;
      case 1:
         return this.hawk.ready;
      case 2:
         return this.bear.ready;
      case 3:
         return this.tiger.ready;
      case 4:
         return this.deer.ready;
      case 5:
         return this.snake.ready;
      case 6:
         return this.fox.ready;
      case 7:
         return this.spirit.ready;
      case 8:
         return this.ghost.ready;
      case 9:
         return this.crane.ready;
      case 10:
         return this.ogre.ready;
      default:
         return false;
      }
   }

   public final byte getKind() {
      switch(this.type) {
      case 0:
         return this.wolf.kind;
      case 1:
         return this.hawk.kind;
      case 2:
         return this.bear.kind;
      case 3:
         return this.tiger.kind;
      case 4:
         return this.deer.kind;
      case 5:
         return this.snake.kind;
      case 6:
         return this.fox.kind;
      case 7:
         return this.spirit.kind;
      case 8:
         return this.ghost.kind;
      case 9:
         return this.crane.kind;
      case 10:
         return this.ogre.kind;
      default:
         System.out.println("null\u6570\u7ec4");
         return 0;
      }
   }

   public final short[][] getPoints() {
      switch(this.type) {
      case 0:
         return this.wolf.points;
      case 1:
         return this.hawk.points;
      case 2:
         return this.bear.points;
      case 3:
         return this.tiger.points;
      case 4:
         return this.deer.points;
      case 5:
         return this.snake.points;
      case 6:
         return this.fox.points;
      case 7:
         return this.spirit.points;
      case 8:
         return this.ghost.points;
      case 9:
         return this.crane.points;
      case 10:
         return this.ogre.points;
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
         this.wolf.state = state;
      } else if(this.type == 1) {
         this.hawk.state = state;
      } else if(this.type == 2) {
         this.bear.state = state;
      } else if(this.type == 3) {
         this.tiger.state = state;
      } else if(this.type == 4) {
         this.deer.state = state;
      } else if(this.type == 5) {
         this.snake.state = state;
      } else if(this.type == 6) {
         this.fox.state = state;
      } else if(this.type == 7) {
         this.spirit.state = state;
      } else if(this.type == 8) {
         this.ghost.state = state;
      } else if(this.type == 9) {
         this.crane.state = state;
      } else if(this.type == 10) {
         this.ogre.state = state;
      }

   }

   public final short getDamage() {
      return this.type == 0?(short)this.wolf.getX():(this.type == 1?(short)this.hawk.getX():(this.type == 2?(short)this.bear.getX():(this.type == 3?(short)this.tiger.getX():(this.type == 4?(short)this.deer.getX():(this.type == 5?(short)this.snake.getX():(this.type == 6?(short)this.fox.getX():(this.type == 7?(short)this.spirit.getX():(this.type == 8?(short)this.ghost.getX():(this.type == 9?(short)this.crane.getX():(this.type == 10?(short)this.ogre.getX():0))))))))));
   }

}
