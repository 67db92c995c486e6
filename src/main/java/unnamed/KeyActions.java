/*
 * Keeps a few global UI flags as shared statics and turns raw key codes into small action numbers,
 * with several codes sharing the same action.
 */
package unnamed;

import engineModule.GameCanvas;

/**
 * 按键-动作映射。
 */
public final class KeyActions {

    public static int lastAction = 0;

    public static boolean dialogOpen = false;

    /**
     * Computed once when the class is initialized, so it does not follow later changes to
     * GameCanvas.screenHeight.
     */
    public static final int bottomY = GameCanvas.screenHeight - 40;

    public static boolean sceneRunning = true;

    public static boolean debugMode = false;

    /**
     * 将按键值转换为动作编号。
     * @param keyCode 按键值
     * @return 动作编号，未知按键为 -1
     */
    public static int keyToAction(final int keyCode) {
        int action = -1;
        // Codes are matched exactly, not as bit masks, so a value with two bits set falls to
        // default and returns -1; 8 and 262144 both give 2.
        switch (keyCode) {
            case 1: action = 8;  break;
            case 2: case 65536: action = 0; break;
            case 4: action = 10; break;
            case 8: case 262144: action = 2; break;
            case 16: case 32768: action = 6; break;
            case 32: case 524288: action = 3; break;
            case 64: action = 14; break;
            case 128: case 131072: action = 1; break;
            case 256:     action = 16; break;
            case 1024:    action = 17; break;
            case 2048:    action = 18; break;
            case 4096: action = 4; break;
            case 8192: action = 5; break;
            default: break;
        }
        return action;
    }
}
