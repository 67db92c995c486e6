/*
 * Shows a framed dialog box driven by a flat script array read as pairs: a command code at each
 * even index and its argument or text at the following odd index, with scriptIndex counting pairs.
 * render draws the frame and either the yes/no quest prompt for code 1004 or the paged text of the
 * current pair, and runs a short save timer for code 9999. update arms readyToAdvance after two
 * calls. onKeyPressed, reached directly or through onPointerPressed, only then moves through the
 * script, runs command codes, and closes the dialog through exitScreen.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class TaskDialog extends Layer {
  private String imagePath = "/res/frame.png"; // 背景图像路径
  private boolean scripted; // 是否使用脚本数据
  private String[] script; // 脚本数组
  private String currentText; // 当前显示的文本

  private int scriptIndex; // 脚本索引

  private boolean choiceActive; // 是否处于选择状态
  private boolean hasPendingExit; // 是否有待退出屏幕

  private ArrowCursor indicator; // 翻页指示箭头
  private ImageButton[] choices; // 选择按钮

  private boolean isWaiting; // 是否等待
  private short choiceId; // 当前选择ID

  private boolean fromMenu; // 是否从菜单进入

  private boolean isActive = false; // 是否处于活动状态
  /**
   * Horizontal center of the screen, used as the HCENTER anchor when the frame is drawn.
   */
  private int centerX = GameCanvas.screenWidth / 2;
  /**
   * Top of the frame; render recomputes it each frame, 64 pixels above the bottom normally and at
   * mid-screen while waiting.
   */
  private int baseY = GameCanvas.screenHeight - 64;
  private byte animFrame; // 动画帧
  private byte animTick; // 动画计数器

  private boolean timerRunning = false; // 计时器是否运行
  /**
   * Counts renders after a 9999 code starts the timer; the save runs on the render that finds it
   * at 1.
   */
  private int timer = 0; // 计时器变量
  /**
   * Set once update has run twice since the last handled key; onKeyPressed ignores input while it
   * is false.
   */
  private boolean readyToAdvance = false; // 是否准备好前进
  private int tickCount = 0; // 调用计数器

  /**
   * Leaves script null and skips initialize, so scripted stays false and render draws only the
   * frame.
   */
  public TaskDialog() { // 默认构造函数
  }

  // 带参数的构造函数，用于初始化脚本和显示状态
  public TaskDialog(String[] script, boolean fromMenu) {
    this.script = script; // 设置脚本数组
    this.scripted = true; // 启用脚本标志
    this.fromMenu = fromMenu; // 设置是否从菜单进入
    if (fromMenu) { // 如果从菜单进入，则设置游戏结束标志为false
      GameState.gameOver = false; // 设置游戏结束标志为false
    }
    initialize(); // 调用初始化方法
  }

  // 带参数的构造函数，用于初始化脚本
  public TaskDialog(String[] script) {
    this.script = script; // 设置脚本数组
    this.scripted = true; // 启用脚本标志
    initialize(); // 调用初始化方法
  }

  /**
   * Resets UiDraw.pageIndex so text starts on its first page, clears every arrivalTalk entry,
   * places the arrow and marks the dialog active so exitScreen acts once.
   */
  private void initialize() {
    ImageCache.loadImage(imagePath);

    UiDraw.pageIndex = 0;
    for (int i = 0; i < PlayerData.arrivalTalk.length; i++) {
      PlayerData.arrivalTalk[i] = 0;
    }
    this.indicator = new ArrowCursor(GameCanvas.screenWidth - 20,
        GameCanvas.screenHeight - 16);
    KeyActions.dialogOpen = true;
    isActive = true;
  }

  public final void render(Graphics g) {

    // Codes -2 and 9999 put the box in waiting mode; the length check keeps the pair inside the
    // array, e.g. length 6 allows scriptIndex 0 to 2 because 4 < 5.
    if (script != null &&
        (scriptIndex << 1) < script.length - 1
        && (script[scriptIndex << 1].equals("-2") ||
            script[scriptIndex << 1].equals("9999"))) {
      isWaiting = true; // 设置等待状态为true
      // timerRunning blocks a restart, so the timer is started once per 9999 pair.
      if (script[scriptIndex << 1].equals("9999") && !timerRunning) {
        timerRunning = true; // 启动计时器
        timer = 0; // 重置计时器
      }
    } else if (script != null &&
        (scriptIndex << 1) < script.length - 1
        && !script[scriptIndex << 1].equals("-2")) {
      isWaiting = false; // 设置等待状态为false
    }

    if (isWaiting) {
      baseY = GameCanvas.screenHeight / 2; // 等待时，设置背景框的位置
    } else {
      baseY = GameCanvas.screenHeight - 64; // 不等待时，设置背景框的位置
    }

    // Code 1004 turns on choice mode; its argument is the id later passed to startSideQuest, and
    // the buttons are built once, placed from baseY at that moment.
    if (script != null &&
        (scriptIndex << 1) < script.length - 1
        && script[scriptIndex << 1].equals("1004")) {

      choiceActive = true; // 设置选择状态为true
      choiceId = Short.parseShort(script[(scriptIndex << 1) + 1]); // 获取当前选择ID
      if (choices == null) { // 如果选择按钮未初始化，则初始化
        choices = new ImageButton[2]; // 初始化选择按钮数组
        choices[0] = new ImageButton(0);
        choices[1] = new ImageButton(2);
        choices[0].setPosition(25, baseY + 42); // 设置选择按钮位置
        choices[1].setPosition(GameCanvas.screenWidth - 45, baseY + 42); // 设置选择按钮位置
      }
    }
    // Width rounds the screen width down to a multiple of 32, e.g. 240 gives 7 << 5 = 224.
    UiDraw.drawNinePatch(g, ImageCache.getImage(imagePath), centerX, baseY,
        (GameCanvas.screenWidth / 32) << 5, 64, Graphics.TOP | Graphics.HCENTER); // 绘制背景图像

    if (scripted) { // 如果使用脚本数据
      if (choiceActive) { // 如果处于选择状态
        UiDraw.resetClip(g); // 重置裁剪区域
        g.setColor(0xFFFFFF); // 设置颜色为白色
        String options[] = { "接受任务?", "" }; // 选择框文本
        // When quests[1][0] is nonzero and differs from this pair's argument, the prompt switches
        // to the two-line abandon-then-accept wording.
        if ((PlayerData.quests[1][0] != 0) // 如果当前选择不为0
            && (PlayerData.quests[1][0] != // 并且当前选择不等于脚本数组中的当前选择
                Integer.parseInt(script[(scriptIndex << 1) + 1]))) {
          options[0] = "放弃现有任务"; // 设置选择框文本为“放弃现有任务”
          options[1] = "接受当前任务?"; // 设置选择框文本为“接受当前任务?”
        }

        for (int i = 0; i < options.length; i++) {
          g.drawString(options[i],
              GameCanvas.screenWidth / 2, baseY + 10 + i * 20, Graphics.TOP | Graphics.HCENTER);
        }

        g.drawString("是", 35, baseY + 52, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", GameCanvas.screenWidth - 35, baseY + 52,
            Graphics.BOTTOM | Graphics.RIGHT);
        // Returning here skips text, arrow animation and the save timer while the prompt is shown.
        return;
      }

      if (!choiceActive) {

        // currentText keeps the last text shown once scriptIndex runs past the last pair.
        if (script != null &&
            (scriptIndex << 1) < script.length - 1 && ((scriptIndex << 1) + 1) <= (script.length - 1)) {
          currentText = script[(scriptIndex << 1) + 1];
        }
        // 绘制分页后的页面文本
        UiDraw.drawPagedText(g, 30, baseY + 14, GameCanvas.screenWidth - 30, 40,
            0xFFFFFF, 0xFFFFFF, currentText);
        // The arrow bobs down by animFrame, 0 to 2 pixels.
        indicator.setPosition(GameCanvas.screenWidth - 40, baseY + 48 + animFrame);

        // animTick counts 0 to 3 before resetting, so animFrame steps 0, 1, 2 once every four
        // renders.
        if (animTick > 2) {
          animFrame++;
          if (animFrame > 2) {
            animFrame = 0;
          }
          animTick = 0;
        } else {
          animTick++;
        }

        // The start render moves timer from 0 to 1; the next render saves, moves to the next pair
        // and clears readiness, and keys stay blocked until then.
        if (timerRunning) {
          if (timer == 1) {
            PlayerData.save();
            timerRunning = false;
            timer = 0;
            scriptIndex++;

            readyToAdvance = false; // 重置状态
            tickCount = 0;
          } else {
            timer++;
          }
        }
        indicator.draw(g, 1);
      }
    }
  }

  public final void update() {
    tickCount++;
    if (tickCount >= 2) { // 调用两次后才允许前进
      tickCount = 2; // 确保不会超过2
      readyToAdvance = true; // 准备好前进
    }

  }

  /**
   * Button index 0 or 1 sends 4096 and index 2 or 3 sends 8192; the buttons are built with indices
   * 0 and 2.
   */
  public final void onPointerPressed(int x, int y) {
    int buttonHit = 0;
    if (choices != null) { // 检查选择是否已初始化
      for (int i = 0; i < choices.length; i++) {
        if (choices[i] != null) {
          if (choices[i].contains(x, y) &&
              (choices[i].index == 0 || choices[i].index == 1)) {
            onKeyPressed(4096);
            buttonHit = 1;
          } else if (choices[i].contains(x, y) && (choices[i].index == 2
              || choices[i].index == 3)) {
            onKeyPressed(8192);
            buttonHit = 1;
          }
        }
      }
    }

    // A touch on no button answers by screen half, e.g. at width 240, x below 120 sends 4096 and
    // any other x sends 8192.
    if (buttonHit == 0) {
      if (x < (GameCanvas.screenWidth >> 1)) {
        onKeyPressed(4096);
        return;
      }
      onKeyPressed(8192);
    }
  }

  /**
   * Every accepted key clears readyToAdvance at the end, so a second call in the same touch is
   * ignored.
   */
  public final void onKeyPressed(int keyCode) {
    // 在 if 语句中直接处理 readyToAdvance 和 timerRunning 检查
    if (!readyToAdvance || timerRunning)
      return;

    if (choiceActive) {
      // Keys 4096, 32768 and 16 mean yes: scan forward to the first 1005 pair whose argument is 0,
      // step past it, start the side quest and set hasPendingExit.
      if (keyCode == 4096 || keyCode == 32768 || keyCode == 16) { // 如果选择是。
        while ((scriptIndex << 1) < (script.length - 1)) {
          scriptIndex++; // 脚本索引增加
          if (Integer.parseInt(script[scriptIndex << 1]) == 1005
              && Integer.parseInt(script[(scriptIndex << 1) + 1]) == 0) {
            scriptIndex++; // 脚本索引增加
            choiceActive = false; // 设置选择状态为false
            hasPendingExit = true; // 设置待退出标志为true
            PlayerData.startSideQuest(choiceId); // 设置技能等级为当前选择ID
            break;
          }
        } // 结束循环

      } else if (keyCode == 8192) { // 如果选择否
        // Key 8192 means no: scan to the first 1005 pair with argument 1 and step past it, with no
        // quest started.
        while ((scriptIndex << 1) < (script.length - 1)) {
          scriptIndex++; // 脚本索引增加
          if (Integer.parseInt(script[scriptIndex << 1]) == 1005
              && Integer.parseInt(script[(scriptIndex << 1) + 1]) == 1) {
            scriptIndex++; // 脚本索引增加
            choiceActive = false; // 设置选择状态为false
            break;
          }
        }
      }
    } // 结束 if (choiceActive) 块

    else if (scripted) {
      // Only on the last text page does the script advance; earlier pages just turn.
      if (UiDraw.pageIndex == UiDraw.pageCount - 1) { // 检查是否是最后一页
        scriptIndex++; // 处理脚本逻辑
        // The code of the newly reached pair picks the action; any other code leaves that pair in
        // place, and render then shows its argument as text.
        if (script != null && (scriptIndex << 1) < script.length - 1) {
          int code = Integer.parseInt(script[scriptIndex << 1]);
          switch (code) {
            case 1000: // 设置状态值并退出
              // Code 1000 stores its argument in quests[0][0] and closes the dialog.
              PlayerData.quests[0][0] = (short) Integer.parseInt(script[(scriptIndex << 1) + 1]);
              exitScreen();
              break;
            case 1001: // 获得新技能/宠物
              // The argument is read as id/count pairs: id 0 adds money, below 100 adds items,
              // above 100 adds gear, and id 100 is skipped; e.g. {0,50,3,2} gives 50 money and 2
              // of item 3.
              short[] args = ArrayStringParser.parseShortArray(script[(scriptIndex << 1) + 1]);
              for (int i = 0; i < args.length - 1; i += 2) {
                if (args[i] == 0) {
                  PlayerData.addMoney(args[i + 1]);
                  continue;
                }
                if (args[i] < 100) {
                  PlayerData.items.add(args[i], args[i + 1]);
                  continue;
                }
                if (args[i] > 100) {
                  PlayerData.gear.add(args[i], args[i + 1]);
                }
              }
              // Steps past the command pair and closes when none remains, e.g. length 6 and
              // scriptIndex 3 gives 6 > 4.
              scriptIndex++;
              if (scriptIndex << 1 > script.length - 2) {
                exitScreen();
              }
              break;
            case -1000: // 隐藏NPC
              args = ArrayStringParser.parseShortArray(script[(scriptIndex << 1) + 1]);
              changeNpcVisibility(false, args);
              scriptIndex++;
              if (scriptIndex << 1 > script.length - 2) {
                exitScreen();
              }
              break;
            case -1003: // 显示NPC
              args = ArrayStringParser.parseShortArray(script[(scriptIndex << 1) + 1]);
              changeNpcVisibility(true, args);
              scriptIndex++;
              if (scriptIndex << 1 > script.length - 2) {
                exitScreen();
              }
              break;
            case -1002: // 结束对话
              args = ArrayStringParser.parseShortArray(script[(scriptIndex << 1) + 1]);
              exitScreen();
              break;
            case -1001: // 设置关卡参数并进入关卡
              // Arguments are column, row, map and facing, with an optional fifth value stored as
              // an arrival talk.
              args = ArrayStringParser.parseShortArray(script[(scriptIndex << 1) + 1]);
              PlayerData.heroCol = args[0];
              PlayerData.heroRow = args[1];
              PlayerData.currentMap = args[2];
              PlayerData.heroFacing = (byte) args[3];
              if (args.length == 5) {
                PlayerData.arrivalTalk[0] = 1;
                PlayerData.arrivalTalk[1] = args[4];
              }
              exitScreen();
              GameState.mapPopulated = false;
              // exitScreen runs first, then the scene stack is replaced by a new map scene.
              SceneStack.resetTo(new MapScene());
              break;
            case -9998: // 设置任务完成标志
              GameState.taskCompleted = true;
              scriptIndex++;
              if (scriptIndex << 1 > script.length - 2) {
                exitScreen();
              }
              break;
            case 1003: // 放弃任务
              // When quests[1][0] is 2, the quests[1][2] count of item quests[1][1] is consumed
              // before the quest is cleared.
              if (PlayerData.quests[1][0] == 2) {
                PlayerData.items.consume(PlayerData.items.indexOf(PlayerData.quests[1][1]),
                    PlayerData.quests[1][2]);
              }
              PlayerData.clearSideQuest();
              scriptIndex++;
              if (scriptIndex << 1 > script.length - 2) {
                exitScreen();
              }
              break;
            case 2001: // 打开商店
              exitScreen();
              SceneStack.navigate(new ShopPanel(false));
              break;
            case 3000: // 设置战斗
              // Counts commas between the first { and } to size the id array, e.g. "{5,7}" gives
              // count 1 and ids "5" and "7".
              String monsterList = script[(scriptIndex << 1) + 1];
              int count = 0;
              int start = monsterList.indexOf("{");
              int end = monsterList.indexOf("}");
              for (int i = start + 1; i < end; i++) {
                if (monsterList.charAt(i) == ',') {
                  count++;
                }
              }
              String[] monsterIds = new String[count + 1];
              StringBuffer buffer = new StringBuffer();
              int pos = 0;
              for (int i = start + 1; i < end; i++) {
                if (monsterList.charAt(i) != ',') {
                  buffer.append(monsterList.charAt(i));
                  // The last character before } flushes the buffer, since no comma follows it.
                  if (i == end - 1) {
                    monsterIds[pos] = buffer.toString();
                    buffer.delete(0, buffer.length());
                    pos++;
                  }
                } else {
                  monsterIds[pos] = buffer.toString();
                  buffer.delete(0, buffer.length());
                  pos++;
                }
              }

              short[] battleOptions = ArrayStringParser.parseShortArray(script[(scriptIndex << 1) + 1]);

              GameState.escapeForbidden = true;
              GameState.battleEnemies = new int[monsterIds.length];
              for (int i = 0; i < monsterIds.length; i++) {
                GameState.battleEnemies[i] = Integer.parseInt(monsterIds[i]);
              }
              // Option pairs with key 0 store an arrival talk id.
              for (int i = 0; i < battleOptions.length - 1; i += 2) {
                if (battleOptions[i] == 0) {
                  PlayerData.arrivalTalk[0] = 1;
                  PlayerData.arrivalTalk[1] = battleOptions[i + 1];
                }
              }
              exitScreen();
              SceneStack.resetTo(new BattleScene());
              break;

            case 3001:
            case 3002:
              // code equals the parsed pair code, so 3001 sets skillRanks[1][1] and 3002 sets
              // skillRanks[1][0], each only while it is 0.
              if (code == 3001) {
                if (PlayerData.skillRanks[1][Integer
                    .parseInt(script[scriptIndex << 1])
                    - 3000] == 0) {
                  PlayerData.skillRanks[1][Integer.parseInt(script[scriptIndex << 1]) - 3000] = 1;
                }
              } else if (code == 3002) {
                if (PlayerData.skillRanks[1][Integer
                    .parseInt(script[scriptIndex << 1])
                    - 3002] == 0) {
                  PlayerData.skillRanks[1][Integer.parseInt(script[scriptIndex << 1]) - 3002] = 1;
                }
              }
              scriptIndex++;
              if (scriptIndex << 1 > script.length - 2) {
                exitScreen();
              }
              break;

            case -9999:
              exitScreen();
              SceneStack.resetTo(new CreditsScreen());
              break;
          }
        }
        // After a yes choice, reaching any later pair coded 1005 closes the dialog.
        if (hasPendingExit) {
          if (script[scriptIndex << 1].equals("1005")) {
            exitScreen();
          }
        }
        // Also closes once scriptIndex has moved past the last pair.
        if (script == null || (scriptIndex << 1) > (script.length - 1)) {
          exitScreen();
        }
      } else { // 不是最后一页，翻页
        // The page index is clamped so it never passes the last page.
        if (++UiDraw.pageIndex > UiDraw.pageCount - 1)
          UiDraw.pageIndex = UiDraw.pageCount - 1;
      }
    } // 结束 else if (scripted) 块

    // 无论执行了哪个分支，都重置状态变量
    readyToAdvance = false;
    // Two more update calls are needed before the next key is accepted.
    tickCount = 0;
  } // 结束 onKeyPressed 方法

  /**
   * Stores the ids in GameState.toggledNpcIds, adds each to npcStates with 2 when hiding or 1 when
   * showing, and sets npcToggleMode to 1 or 2; a null list only clears toggledNpcIds.
   */
  private static void changeNpcVisibility(boolean show, short[] npcIds) {
    if (!show) {
      GameState.toggledNpcIds = npcIds;
      if (GameState.toggledNpcIds != null) {
        for (int i = 0; i < GameState.toggledNpcIds.length; i++) {
          System.out.println(GameState.toggledNpcIds[i]);
          PlayerData.npcStates.add(GameState.toggledNpcIds[i], 2);
        }
        GameState.npcToggleMode = 1;
      }
    } else {
      GameState.toggledNpcIds = npcIds;
      if (GameState.toggledNpcIds != null) {
        for (int i = 0; i < GameState.toggledNpcIds.length; i++) {
          PlayerData.npcStates.add(GameState.toggledNpcIds[i], 1);
        }
        GameState.npcToggleMode = 2;
      }
    }
  }

  /**
   * isActive makes repeat calls within one key press do nothing, so the stack is changed once; the
   * menu route uses navigate, the other uses push.
   */
  private void exitScreen() { // 退出屏幕
    if (!isActive) { // 已经退出，不再出栈
      return;
    }
    isActive = false;
    GameState.gameOver = true;
    KeyActions.dialogOpen = false;
    if (fromMenu) {
      SceneStack.navigate(null); // 返回到菜单
    } else {
      SceneStack.push(null);
    }
  }

}
