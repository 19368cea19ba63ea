/*
 * Drives MainActivity under Robolectric through whole games: starting fresh or from a saved-state
 * Bundle, tapping tiles, winning, switching size and settings, and pausing or recreating. Helpers
 * read the board back from the grid's button texts, so every check goes through the views and not
 * the model. Speech and vibration are observed through the shadow TextToSpeech and Vibrator. Time
 * moves only when the main looper is idled for a set span, and that is what drives the on-screen
 * clock. Each start call replaces controller and activity, so later helpers always act on the
 * newest activity.
 */
package cloud.tellevel.pyatnashki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cloud.tellevel.pyatnashki.model.PuzzleBoard;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** 3×3 with only tile 8 out of place, next to the blank. */
    private static final int[] ONE_MOVE_FROM_SOLVED = {1, 2, 3, 4, 5, 6, 7, 0, 8};

    /**
     * Kept so tests can pause, resume and recreate the activity; after a recreate, activity must
     * be read from it again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(Bundle savedState) {
        // setup with a bundle runs the activity through creation to resume, handing the bundle
        // over as its saved instance state.
        controller = Robolectric.buildActivity(MainActivity.class).setup(savedState);
        activity = controller.get();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Cells are in row order with 0 for the blank, as ONE_MOVE_FROM_SOLVED shows. Tests also pass
     * cells that do not fit the size, null cells and a negative time.
     */
    private static Bundle savedState(int size, int[] cells, int moves, long elapsedMillis) {
        Bundle state = new Bundle();
        state.putInt("state_size", size);
        state.putIntArray("state_cells", cells);
        state.putInt("state_moves", moves);
        state.putLong("state_elapsed", elapsedMillis);
        return state;
    }

    /** Reports the speech engine ready, as the device does some time after the start. */
    private ShadowTextToSpeech engineReady() {
        // Takes the engine created most recently, so this must follow start(). Speech asked for
        // before this success report waits until it arrives.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    private ShadowVibrator vibrator() {
        return shadowOf(activity.getApplicationContext().getSystemService(Vibrator.class));
    }

    private static void advance(int seconds) {
        // idleFor moves the shadow clock forward and runs every main-looper task due in that span,
        // which is how the activity's clock ticks here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idled so that work the click posts to the main looper has run before the test reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MaterialButton tile(int index) {
        // Grid children are taken to be in board order, index = row * size + column.
        return (MaterialButton) ((GridLayout) activity.findViewById(R.id.grid)).getChildAt(index);
    }

    /** The tile texts in board order, "" for the blank. */
    private String[] tileTexts() {
        String[] texts = new String[((GridLayout) activity.findViewById(R.id.grid)).getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = tile(i).getText().toString();
        }
        return texts;
    }

    private int blankIndex() {
        return Arrays.asList(tileTexts()).indexOf("");
    }

    /** A tile beside the blank when near is true, else one that is neither the blank nor beside it. */
    private int tileAtDistance(boolean near) {
        String[] texts = tileTexts();
        // The board is square, so 16 buttons give size 4 and 9 give size 3.
        int size = (int) Math.sqrt(texts.length);
        int blank = blankIndex();
        for (int i = 0; i < texts.length; i++) {
            // Manhattan distance. On 4×4 with the blank at 5 (row 1, column 1), index 6 gives 0 +
            // 1 = 1, beside it, and index 10 gives 1 + 1 = 2, not beside it.
            int distance = Math.abs(i / size - blank / size) + Math.abs(i % size - blank % size);
            // Distance 0 is the blank itself, which neither branch accepts.
            if (near ? distance == 1 : distance > 1) return i;
        }
        throw new AssertionError("no such tile");
    }

    private static boolean solvedOrder(String[] texts) {
        // Stops before the last cell. With exactly one blank and cells 1 to n-1 in order, the
        // blank can only be last.
        for (int i = 0; i < texts.length - 1; i++) {
            if (!texts[i].equals(String.valueOf(i + 1))) return false;
        }
        return true;
    }

    private AlertDialog latestDialog() {
        // Idled so a dialog that a click posted has been shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Dialog buttons hand their click on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAShuffledFourByFourGameAndSpeaksItsStart() {
        start();
        ShadowTextToSpeech engine = engineReady();

        String[] texts = tileTexts();
        assertEquals(16, texts.length);
        // Exactly one empty text, the blank.
        assertEquals(1, Arrays.stream(texts).filter(String::isEmpty).count());
        assertFalse(solvedOrder(texts));
        assertEquals("0", text(R.id.movesValue));
        assertEquals("0:00", text(R.id.timeValue));
        // Preferences start empty in each test, so no best is stored yet and the placeholder
        // shows.
        assertEquals(activity.getString(R.string.empty_value), text(R.id.bestValue));
        assertEquals(activity.getString(R.string.status_new_game, 4), text(R.id.statusText));
        assertEquals(R.id.size4Button, ((MaterialButtonToggleGroup) activity.findViewById(R.id.sizeGroup)).getCheckedButtonId());
        // The start announcement comes out only after engineReady(), because engineReady() runs
        // after start().
        assertEquals(activity.getString(R.string.new_game_speech, 4), engine.getLastSpokenText());
    }

    @Test
    public void tappingATileBesideTheBlankMovesItAndABlockedTileCountsNothing() {
        start();
        ShadowTextToSpeech engine = engineReady();
        int blank = blankIndex();
        int from = tileAtDistance(true);
        int value = Integer.parseInt(tile(from).getText().toString());

        // No idle after this click, so move, status, speech and vibration are checked as done at
        // once.
        tile(from).performClick();

        // The value now sits in the old blank cell, and the tapped cell has become the blank.
        assertEquals(String.valueOf(value), tile(blank).getText().toString());
        assertEquals("", tile(from).getText().toString());
        assertEquals("1", text(R.id.movesValue));
        assertEquals(activity.getString(R.string.status_moved, value, 1), text(R.id.statusText));
        assertEquals(activity.getString(R.string.move_speech, value), engine.getLastSpokenText());
        // A successful move vibrates once for 24 ms.
        assertEquals(24, vibrator().getMilliseconds());
        // Row and column are 1-based: blank index 6 on 4×4 gives row 2, column 3.
        assertEquals(activity.getString(R.string.tile_desc_movable, value, blank / 4 + 1, blank % 4 + 1),
                tile(blank).getContentDescription().toString());
        String[] texts = tileTexts();
        // Every non-blank tile must be tinted tile_correct exactly when its number equals its
        // index plus one.
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].isEmpty()) continue;
            boolean inPlace = texts[i].equals(String.valueOf(i + 1));
            assertEquals(activity.getColor(inPlace ? R.color.tile_correct : R.color.tile),
                    tile(i).getBackgroundTintList().getDefaultColor());
        }

        // The far tile is sought against the new blank, after the move.
        tile(tileAtDistance(false)).performClick();

        assertArrayEquals(texts, tileTexts());
        assertEquals("1", text(R.id.movesValue));
        assertEquals(activity.getString(R.string.status_blocked), text(R.id.statusText));
        assertEquals(activity.getString(R.string.blocked_speech), engine.getLastSpokenText());
        // A refused tap vibrates a pattern: no delay, 24 ms on, 45 ms off, 24 ms on.
        assertArrayEquals(new long[]{0, 24, 45, 24}, vibrator().getPattern());
    }

    @Test
    public void theLastTileStopsTheClockStoresTheBestAndOpensTheWinDialog() {
        // Restored at 10 moves and 30 s. Five more seconds pass on screen, so the winning move is
        // the 11th, at 35 s.
        start(savedState(3, ONE_MOVE_FROM_SOLVED, 10, 30_000L));
        advance(5);

        // Index 8 holds tile 8 beside the blank at index 7. Tapping it slides the 8 left and
        // solves the board.
        tile(8).performClick();
        // These 10 s must not count: the clock stops on the win, so the time stays 0:35.
        advance(10);

        assertTrue(solvedOrder(tileTexts()));
        assertEquals("0:35", text(R.id.timeValue));
        // The best shows moves and time together. This is the first win in empty preferences, so
        // it becomes the best.
        assertEquals(activity.getString(R.string.best_value, 11, "0:35"), text(R.id.bestValue));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only closes the dialog. The solved board and the solved status
        // remain.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(solvedOrder(tileTexts()));
        assertEquals(activity.getString(R.string.status_solved, 11, "0:35"), text(R.id.statusText));

        // A second activity wins at once. Its positive button deals a new 3×3 game, with the size
        // taken from the bundle.
        start(savedState(3, ONE_MOVE_FROM_SOLVED, 0, 0L));
        tile(8).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(9, tileTexts().length);
        assertFalse(solvedOrder(tileTexts()));
        assertEquals("0", text(R.id.movesValue));
        assertEquals(activity.getString(R.string.status_new_game, 3), text(R.id.statusText));
    }

    @Test
    public void newGameReshufflesAndResetsMovesAndTime() {
        start();
        // One move plus three seconds, so New game has moves and time to reset.
        tile(tileAtDistance(true)).performClick();
        advance(3);
        String[] before = tileTexts();

        click(R.id.newGameButton);

        // The board must differ from the one before and also be unsolved.
        assertFalse(Arrays.equals(before, tileTexts()));
        assertFalse(solvedOrder(tileTexts()));
        assertEquals("0", text(R.id.movesValue));
        assertEquals("0:00", text(R.id.timeValue));
    }

    @Test
    public void theSizeToggleStartsAGameAtTheOtherSizeAndKeepsIt() {
        start();
        // Tapping the 3×3 button from the default 4×4 deals a new 3×3 game.
        click(R.id.size3Button);

        assertEquals(9, tileTexts().length);
        assertEquals(activity.getString(R.string.status_new_game, 3), text(R.id.statusText));
        tile(tileAtDistance(true)).performClick();
        String[] board = tileTexts();

        // Two more taps on the button already checked must not deal a new game: the board and the
        // move count survive.
        click(R.id.size3Button);
        click(R.id.size3Button);

        assertArrayEquals(board, tileTexts());
        assertEquals("1", text(R.id.movesValue));

        // A fresh activity opens at 3×3 with that button checked, so the chosen size outlives the
        // activity.
        start();
        assertEquals(9, tileTexts().length);
        assertEquals(R.id.size3Button, ((MaterialButtonToggleGroup) activity.findViewById(R.id.sizeGroup)).getCheckedButtonId());
    }

    @Test
    public void speakBoardReadsTheRowsOrShowsThatVoiceIsOff() {
        start();
        ShadowTextToSpeech engine = engineReady();
        // Blank text maps to 0, rebuilding the cells in the form PuzzleBoard takes.
        int[] cells = Arrays.stream(tileTexts()).mapToInt(t -> t.isEmpty() ? 0 : Integer.parseInt(t)).toArray();

        click(R.id.speakButton);

        assertEquals(activity.getString(R.string.status_reading), text(R.id.statusText));
        // The reading must equal PuzzleBoard.speech() for the same 4×4 cells at 0 moves.
        assertEquals(new PuzzleBoard(4, cells, 0).speech(), engine.getLastSpokenText());

        click(R.id.settingsButton);
        // Item 0 of the settings list turns voice off.
        latestDialog().getListView().performItemClick(null, 0, 0);
        // Cleared so that a null afterwards proves nothing was spoken.
        engine.clearLastSpokenText();
        click(R.id.speakButton);

        assertEquals(activity.getString(R.string.status_voice_off), text(R.id.statusText));
        assertEquals(null, engine.getLastSpokenText());
    }

    @Test
    public void settingsSwitchVoiceAndVibrationAtOnceAndKeepThem() {
        start();
        ShadowTextToSpeech engine = engineReady();
        click(R.id.settingsButton);
        AlertDialog dialog = latestDialog();

        // Items 0 and 1 switch voice and vibration. Each tap takes effect at once, before any
        // button is pressed.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 0);
        tile(tileAtDistance(true)).performClick();

        assertFalse(vibrator().isVibrating());
        // The last spoken text is still the new-game announcement, so the move was not spoken.
        assertEquals(activity.getString(R.string.new_game_speech, 4), engine.getLastSpokenText());

        // Switched back on: voice speaks a confirmation and vibration buzzes at once.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 0);

        assertEquals(activity.getString(R.string.voice_on_speech), engine.getLastSpokenText());
        assertTrue(vibrator().isVibrating());

        // Switched off again and confirmed. In the next activity, Speak shows voice off and moves
        // do not vibrate, so both choices are kept.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Reset so that earlier vibrations cannot pass the final check.
        vibrator().reset();
        start();
        click(R.id.speakButton);
        assertEquals(activity.getString(R.string.status_voice_off), text(R.id.statusText));
        tile(tileAtDistance(true)).performClick();
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void theClockRunsOnScreenAndStopsInTheBackground() {
        start();
        // 65 s is shown as minutes and two-digit seconds, 1:05.
        advance(65);
        assertEquals("1:05", text(R.id.timeValue));

        // The 30 s spent paused are not counted, and the clock resumes from 1:05.
        controller.pause();
        advance(30);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:05", text(R.id.timeValue));

        advance(5);
        assertEquals("1:10", text(R.id.timeValue));
    }

    @Test
    public void recreationBringsBackTheBoardMovesTimeAndSolvedState() {
        start(savedState(3, ONE_MOVE_FROM_SOLVED, 10, 30_000L));
        advance(5);

        // recreate saves state and restores it into a new instance, so activity is read again.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Same order as restored; the time is 30 s from the bundle plus 5 s on screen, 0:35.
        assertArrayEquals(new String[]{"1", "2", "3", "4", "5", "6", "7", "", "8"}, tileTexts());
        assertEquals("10", text(R.id.movesValue));
        assertEquals("0:35", text(R.id.timeValue));

        tile(8).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Recreated after the win. Moves, time and the solved status survive, and 10 s later the
        // clock has still not moved.
        controller.recreate();
        activity = controller.get();
        advance(10);

        assertTrue(solvedOrder(tileTexts()));
        assertEquals("0:35", text(R.id.timeValue));
        assertEquals(activity.getString(R.string.status_solved, 11, "0:35"), text(R.id.statusText));
    }

    @Test
    public void aRestoreThatDoesNotFitShufflesAndKeepsMovesAndTime() {
        // Sixteen cells do not fit size 3, so a fresh 3×3 shuffle is dealt. The moves, 7, and the
        // time, 65 s, are still kept.
        start(savedState(3, new int[16], 7, 65_000L));

        assertEquals(9, tileTexts().length);
        assertFalse(solvedOrder(tileTexts()));
        assertEquals("7", text(R.id.movesValue));
        assertEquals("1:05", text(R.id.timeValue));

        // Null cells and a negative time: the clock shows 0:00.
        start(savedState(3, null, 0, -5_000L));
        assertEquals("0:00", text(R.id.timeValue));
    }
}
