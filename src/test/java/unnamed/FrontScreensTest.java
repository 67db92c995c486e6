package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrontScreensTest {
    @Test
    public void gameStartsWithMusicPrompt() throws Exception {
        Phone.startGame();
        assertTrue(String.valueOf(Phone.topLayer()), Phone.topLayer() instanceof MusicPromptScreen);
    }

    @Test
    public void newGameReachesMap() throws Exception {
        Phone.newGame();
        assertTrue(PlayerData.chapter == 0);
    }
}
