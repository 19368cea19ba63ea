/*
 * Drives a sliding-tile game screen in which a 3×3 or 4×4 grid of buttons mirrors a PuzzleBoard
 * whose blank cell holds 0. Each tap asks the board to move a tile, then redraws every tile, the
 * move and time counters and the best-result line. A main-thread Handler runs a timer that adds
 * play time to elapsedBase, counting only between startTimer and pauseTimer. Game state survives
 * recreation through the instance-state Bundle, while grid size, voice, haptics and best results
 * go through PuzzleStore. Status text, speech and haptic cues follow each new game, move, blocked
 * tap and win.
 */
package cloud.tellevel.pyatnashki;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cloud.tellevel.pyatnashki.model.PuzzleBoard;
import cloud.tellevel.pyatnashki.ui.SquareGridLayout;
import cloud.tellevel.pyatnashki.util.Haptics;
import cloud.tellevel.pyatnashki.util.PuzzleStore;
import cloud.tellevel.pyatnashki.util.TtsSpeaker;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private static final String STATE_SIZE = "state_size";
    private static final String STATE_CELLS = "state_cells";
    private static final String STATE_MOVES = "state_moves";
    private static final String STATE_ELAPSED = "state_elapsed";
    private static final String STATE_SOLVED = "state_solved";

    /**
     * Bound to the main looper so the ticker runs on the UI thread and may update timeValue
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    private SquareGridLayout grid;
    private TextView movesValue;
    private TextView timeValue;
    private TextView bestValue;
    private TextView statusText;
    private MaterialButtonToggleGroup sizeGroup;

    private MaterialButton[] tiles;
    private PuzzleBoard board;
    private PuzzleStore store;
    private TtsSpeaker tts;
    private Haptics haptics;

    /**
     * Once true, taps are ignored and onResume no longer restarts the timer.
     */
    private boolean solved;
    private boolean timerRunning;
    /**
     * Raised only while checkSizeButton changes the toggle, so that change does not start a new
     * game.
     */
    private boolean suppressSizeCallback;
    /**
     * runStartedAt marks the start of the current run, elapsedBase holds time from finished runs,
     * and elapsedMillis is the last total shown.
     */
    private long runStartedAt;
    private long elapsedBase;
    private long elapsedMillis;

    /**
     * Recomputes the total from the clock on each tick instead of adding 250, so late ticks cause
     * no drift. For example, base 5000, started at 100000 and now 102300 gives 7300, shown as
     * "0:07". It reschedules itself until timerRunning turns false.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!timerRunning) {
                return;
            }
            elapsedMillis = elapsedBase + (SystemClock.elapsedRealtime() - runStartedAt);
            timeValue.setText(formatTime(elapsedMillis));
            handler.postDelayed(this, 250);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        store = new PuzzleStore(this);
        tts = new TtsSpeaker(this);
        haptics = new Haptics(this);
        // Stored preferences are applied before any game starts, so the first new-game speech
        // already respects them.
        tts.setEnabled(store.isVoiceEnabled());
        haptics.setEnabled(store.isHapticsEnabled());

        grid = findViewById(R.id.grid);
        movesValue = findViewById(R.id.movesValue);
        timeValue = findViewById(R.id.timeValue);
        bestValue = findViewById(R.id.bestValue);
        statusText = findViewById(R.id.statusText);
        sizeGroup = findViewById(R.id.sizeGroup);

        // A new game keeps the current grid size.
        findViewById(R.id.newGameButton).setOnClickListener(view -> {
            if (board != null) {
                startNewGame(board.size());
            }
        });
        findViewById(R.id.speakButton).setOnClickListener(view -> speakBoard());
        findViewById(R.id.settingsButton).setOnClickListener(view -> showSettings());

        sizeGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked || suppressSizeCallback) {
                return;
            }

            // Any checked id other than the 3×3 button is treated as size 4.
            int size = checkedId == R.id.size3Button ? 3 : 4;
            // Checking the size already in play does nothing, so the current game is kept.
            if (board == null || board.size() != size) {
                startNewGame(size);
            }
        });

        if (savedInstanceState != null) {
            restoreGame(savedInstanceState);
        } else {
            startNewGame(store.getSize());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resumed, unsolved game continues timing from elapsedBase, while a solved game stays
        // stopped.
        if (board != null && !solved && !timerRunning) {
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        // Pausing first folds the running interval into elapsedBase before the activity leaves the
        // foreground.
        pauseTimer();
        if (tts != null) {
            tts.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Passing null drops every pending post, including the ticker, so no tick touches views
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (board == null) {
            return;
        }

        // While running, elapsedMillis may be up to one tick stale, so the total is computed fresh
        // without stopping the timer.
        long saved = elapsedMillis;
        if (timerRunning) {
            saved = elapsedBase + (SystemClock.elapsedRealtime() - runStartedAt);
        }

        outState.putInt(STATE_SIZE, board.size());
        outState.putIntArray(STATE_CELLS, board.copyCells());
        outState.putInt(STATE_MOVES, board.moves());
        outState.putLong(STATE_ELAPSED, saved);
        outState.putBoolean(STATE_SOLVED, solved);
    }

    private void restoreGame(Bundle state) {
        // Missing keys fall back to size 4 and zero moves, and a negative elapsed value is clamped
        // to 0. The timer stays stopped here and onResume starts it.
        int size = state.getInt(STATE_SIZE, 4);
        int[] cells = state.getIntArray(STATE_CELLS);
        int moves = state.getInt(STATE_MOVES, 0);
        elapsedBase = Math.max(0L, state.getLong(STATE_ELAPSED, 0L));
        elapsedMillis = elapsedBase;
        solved = state.getBoolean(STATE_SOLVED, false);
        timerRunning = false;

        // Saved cells are used only when their count matches size × size. Otherwise a fresh
        // shuffle is used, though the saved move count is kept.
        if (cells != null && cells.length == size * size) {
            board = new PuzzleBoard(size, cells, moves);
        } else {
            board = new PuzzleBoard(size, PuzzleBoard.shuffled(size, random).copyCells(), moves);
        }

        // The grid must be built before refreshGrid, which returns early while tiles is null.
        buildGrid(size);
        refreshGrid();
        updateStats();
        checkSizeButton(size);

        if (solved) {
            statusText.setText(getString(R.string.status_solved, board.moves(), formatTime(elapsedMillis)));
        } else {
            statusText.setText(getString(R.string.status_resume, board.moves()));
        }
    }

    private void startNewGame(int size) {
        // The old run is stopped before its time is discarded, so a pending tick cannot show the
        // previous game's total.
        pauseTimer();
        board = PuzzleBoard.shuffled(size, random);
        solved = false;
        elapsedBase = 0L;
        elapsedMillis = 0L;
        startTimer();

        // Persisting the size makes the next cold start open with the same grid.
        store.setSize(size);
        checkSizeButton(size);
        buildGrid(size);
        refreshGrid();
        updateStats();
        statusText.setText(getString(R.string.status_new_game, size));
        tts.speak(getString(R.string.new_game_speech, size));
    }

    private void checkSizeButton(int size) {
        suppressSizeCallback = true;
        sizeGroup.check(size == 3 ? R.id.size3Button : R.id.size4Button);
        suppressSizeCallback = false;
    }

    /**
     * Replaces every button on each call. A tile's index is row × size + column, so on 4×4 the
     * tile at row 2, column 1 gets index 9, and the tag carries that index to the click handler.
     */
    private void buildGrid(int size) {
        grid.removeAllViews();
        grid.setColumnCount(size);
        grid.setRowCount(size);
        tiles = new MaterialButton[size * size];

        int gapPx = dp(3);
        int textSize = size == 3 ? 32 : 24;

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                final int index = row * size + column;
                MaterialButton tile = new MaterialButton(this);
                // Minimum sizes and insets are cleared so a button can shrink to its grid cell on
                // small screens.
                tile.setMinWidth(0);
                tile.setMinimumWidth(0);
                tile.setMinHeight(0);
                tile.setMinimumHeight(0);
                tile.setInsetTop(0);
                tile.setInsetBottom(0);
                tile.setPadding(0, 0, 0, 0);
                tile.setAllCaps(false);
                tile.setGravity(Gravity.CENTER);
                tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tile.setTypeface(Typeface.DEFAULT_BOLD);
                tile.setCornerRadius(dp(16));
                tile.setElevation(0f);
                tile.setStateListAnimator(null);
                tile.setRippleColor(ColorStateList.valueOf(Color.argb(60, 255, 255, 255)));
                tile.setTag(index);
                tile.setOnClickListener(view -> onTileTapped((int) view.getTag()));

                // Equal weights with zero width and height make all cells share the grid space
                // evenly.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        GridLayout.spec(row, 1f),
                        GridLayout.spec(column, 1f)
                );
                params.width = 0;
                params.height = 0;
                params.setMargins(gapPx, gapPx, gapPx, gapPx);

                grid.addView(tile, params);
                tiles[index] = tile;
            }
        }
    }

    private void refreshGrid() {
        if (board == null || tiles == null) {
            return;
        }

        int size = board.size();
        // Row and column are made 1-based for the spoken descriptions.
        for (int index = 0; index < tiles.length; index++) {
            MaterialButton tile = tiles[index];
            int value = board.valueAt(index);
            int row = index / size + 1;
            int column = index % size + 1;

            // 0 marks the blank cell
            if (value == 0) {
                tile.setText("");
                tile.setContentDescription(getString(R.string.blank_desc, row, column));
                // A transparent tint lets the blank show the grid behind it. The blank cell is
                // also disabled and hidden from accessibility services.
                tile.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                tile.setClickable(false);
                tile.setFocusable(false);
                tile.setEnabled(false);
                tile.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                boolean inPlace = board.isCorrectAt(index);
                // A tile that can slide gets a different description, so screen readers can tell
                // which tiles are playable.
                boolean movable = board.canMove(index);
                tile.setText(String.valueOf(value));
                tile.setContentDescription(getString(movable ? R.string.tile_desc_movable : R.string.tile_desc, value, row, column));
                tile.setBackgroundTintList(ColorStateList.valueOf(getColor(inPlace ? R.color.tile_correct : R.color.tile)));
                tile.setTextColor(getColor(inPlace ? R.color.tile_correct_text : R.color.text));
                // Each non-blank tile is re-enabled because it may have been the disabled blank
                // before this move.
                tile.setEnabled(true);
                tile.setClickable(true);
                tile.setFocusable(true);
                tile.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    private void onTileTapped(int index) {
        // Taps on the blank, on a solved board or before a board exists are ignored.
        if (board == null || solved || index == board.blankIndex()) {
            return;
        }

        // The value is read before the move, because the move changes what sits at this index.
        int value = board.valueAt(index);
        // A refused move only reports the block, leaving the grid, counters and timer untouched.
        if (!board.move(index)) {
            statusText.setText(R.string.status_blocked);
            haptics.reject();
            tts.speak(getString(R.string.blocked_speech));
            return;
        }

        haptics.tick();
        refreshGrid();
        updateStats();
        statusText.setText(getString(R.string.status_moved, value, board.moves()));
        tts.speak(getString(R.string.move_speech, value));

        // The win check runs after the redraw so the final position is visible behind the dialog.
        if (board.isSolved()) {
            onSolved();
        }
    }

    private void onSolved() {
        // pauseTimer adds the last run to elapsedBase, which then holds the exact final time.
        pauseTimer();
        solved = true;
        elapsedMillis = elapsedBase;
        updateStats();

        // The returned flag adds the record line to the dialog, and the best line is refreshed
        // right after saving.
        boolean record = store.recordWin(board.size(), board.moves(), elapsedMillis);
        updateBestValue();
        statusText.setText(getString(R.string.status_solved, board.moves(), formatTime(elapsedMillis)));
        haptics.win();
        tts.speak(getString(R.string.win_speech, board.moves(), formatTime(elapsedMillis)));

        String summary = getString(R.string.win_message, board.moves(), formatTime(elapsedMillis));
        if (record) {
            summary += "\n\n" + getString(R.string.win_record);
        }

        // The dialog cannot be dismissed by tapping outside. Play again starts the same size, and
        // Close leaves the solved board in place with taps ignored.
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.win_title)
                .setMessage(summary)
                .setCancelable(false)
                .setPositiveButton(R.string.play_again, (dialog, which) -> startNewGame(board.size()))
                .setNegativeButton(R.string.close, null)
                .show();
    }

    private void speakBoard() {
        if (board == null) {
            return;
        }
        // With voice off, only a status message appears and nothing is spoken.
        if (!tts.isEnabled()) {
            statusText.setText(R.string.status_voice_off);
            return;
        }
        statusText.setText(R.string.status_reading);
        tts.speak(board.speech());
    }

    private void showSettings() {
        // Initial check marks come from the store, in the same order as the items below.
        boolean[] values = new boolean[]{
                store.isVoiceEnabled(),
                store.isHapticsEnabled()
        };

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.settings_title)
                .setMultiChoiceItems(
                        new CharSequence[]{
                                getString(R.string.settings_voice),
                                getString(R.string.settings_haptics)
                        },
                        values,
                        (dialog, which, checked) -> {
                            // Item 0 is voice and item 1 is haptics. Feedback is given only after
                            // enabling, so the user hears or feels the change at once.
                            if (which == 0) {
                                store.setVoiceEnabled(checked);
                                tts.setEnabled(checked);
                                if (checked) {
                                    tts.speak(getString(R.string.voice_on_speech));
                                }
                            } else {
                                store.setHapticsEnabled(checked);
                                haptics.setEnabled(checked);
                                if (checked) {
                                    haptics.tick();
                                }
                            }
                        }
                )
                .setPositiveButton(R.string.settings_done, null)
                .show();
    }

    private void updateStats() {
        if (board == null) {
            return;
        }
        movesValue.setText(String.valueOf(board.moves()));
        timeValue.setText(formatTime(elapsedMillis));
        updateBestValue();
    }

    private void updateBestValue() {
        if (board == null) {
            return;
        }

        // A value above 0 counts as recorded. Both values together use the combined format, either
        // one alone is shown by itself, and otherwise a placeholder appears.
        int moves = store.bestMoves(board.size());
        long time = store.bestTimeMillis(board.size());
        if (moves > 0 && time > 0) {
            bestValue.setText(getString(R.string.best_value, moves, formatTime(time)));
        } else if (moves > 0) {
            bestValue.setText(String.valueOf(moves));
        } else if (time > 0) {
            bestValue.setText(formatTime(time));
        } else {
            bestValue.setText(R.string.empty_value);
        }
    }

    private void startTimer() {
        runStartedAt = SystemClock.elapsedRealtime();
        timerRunning = true;
        // Removing the ticker before posting it keeps a single ticker, so repeated starts cannot
        // double the tick rate.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /**
     * Safe to call when already stopped: the time is added only once, and the removal runs either
     * way.
     */
    private void pauseTimer() {
        if (timerRunning) {
            long now = SystemClock.elapsedRealtime();
            elapsedBase += now - runStartedAt;
            elapsedMillis = elapsedBase;
            timerRunning = false;
        }
        handler.removeCallbacks(ticker);
    }

    private static String formatTime(long milliseconds) {
        // Negative input is clamped to zero. For example, 125400 ms gives 125 s, shown as "2:05",
        // and Locale.ROOT keeps the digits ASCII.
        long totalSeconds = Math.max(0L, milliseconds) / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }

    private int dp(int value) {
        // Scales by screen density and rounds, so 3 dp at density 2.625 gives 7.875, which rounds
        // to 8 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
