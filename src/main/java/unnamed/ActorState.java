package unnamed;

final class ActorState {
  int x;
  int y;
  byte kind;
  byte flag;
  byte state;
  byte timer;
  short speed;
  byte type;
  boolean active = false;
  boolean special = false;

  public ActorState(int type, int x, int y, int speed, int state) {
    this.type = (byte) type;
    kind = 0;
    this.state = (byte) state;
    timer = 0;
    this.speed = (short) speed;
    this.x = x;
    this.y = y;
    flag = 0;
    if (this.state != 0) {
      active = true;
    }
    if (type == 3 && speed == 2) {
      special = true;
      active = true;
      this.state = 3;
    }
  }
}
