package unnamed;

import engineModule.GameCanvas;

/**
 * 按键-动作映射。
 */
public final class KeyActions {

    public static int lastAction = 0;

    public static boolean paused = false;

    public static final int bottomY = GameCanvas.screenHeight - 40;

    public static boolean sceneRunning = true;

    public static boolean debugMode = false;

    /**
     * 将按键值转换为动作编号。
     * @param lastAction 按键值
     * @return 动作编号，未知按键为 -1
     */
    public static int keyToAction(final int lastAction) {
        int s = -1;
        switch (lastAction) {
            case 1: s = 8;  break;
            case 2: case 65536: s = 0; break;
            case 4: s = 10; break;
            case 8: case 262144: s = 2; break;
            case 16: case 32768: s = 6; break;
            case 32: case 524288: s = 3; break;
            case 64: s = 14; break;
            case 128: case 131072: s = 1; break;
            case 256:     s = 16; break;
            case 1024:    s = 17; break;
            case 2048:    s = 18; break;
            case 4096: s = 4; break;
            case 8192: s = 5; break;
            default: break;
        }
        return s;
    }
}
