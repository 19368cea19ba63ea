/*
 * Keeps settings and per-size best results in private SharedPreferences. Board size is limited to
 * 3 or 4, any other value turning into 4, and records are stored under a prefix plus the size,
 * such as best_moves_3, where 0 means no record yet.
 */
package cloud.tellevel.pyatnashki.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PuzzleStore {
    private static final String PREFS = "pyatnashki_prefs";
    private static final String KEY_SIZE = "size";
    private static final String KEY_VOICE = "voice";
    private static final String KEY_HAPTICS = "haptics";
    private static final String KEY_BEST_MOVES = "best_moves_";
    private static final String KEY_BEST_TIME = "best_time_";

    private final SharedPreferences prefs;

    public PuzzleStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getSize() {
        int value = prefs.getInt(KEY_SIZE, 4);
        // A stored 5, or nothing stored, reads as 4.
        return value == 3 ? 3 : 4;
    }

    public void setSize(int size) {
        prefs.edit().putInt(KEY_SIZE, size == 3 ? 3 : 4).apply();
    }

    public boolean isVoiceEnabled() { return prefs.getBoolean(KEY_VOICE, true); }
    public void setVoiceEnabled(boolean enabled) { prefs.edit().putBoolean(KEY_VOICE, enabled).apply(); }

    public boolean isHapticsEnabled() { return prefs.getBoolean(KEY_HAPTICS, true); }
    public void setHapticsEnabled(boolean enabled) { prefs.edit().putBoolean(KEY_HAPTICS, enabled).apply(); }

    public int bestMoves(int size) { return prefs.getInt(KEY_BEST_MOVES + size, 0); }
    public long bestTimeMillis(int size) { return prefs.getLong(KEY_BEST_TIME + size, 0L); }

    public boolean recordWin(int size, int moves, long elapsedMillis) {
        int oldMoves = bestMoves(size);
        long oldTime = bestTimeMillis(size);
        // Moves and time are judged separately, so a win can set a best time while keeping the old
        // best move count.
        boolean betterMoves = oldMoves == 0 || moves < oldMoves;
        boolean betterTime = oldTime == 0L || elapsedMillis < oldTime;
        if (!betterMoves && !betterTime) return false;
        SharedPreferences.Editor editor = prefs.edit();
        if (betterMoves) editor.putInt(KEY_BEST_MOVES + size, moves);
        if (betterTime) editor.putLong(KEY_BEST_TIME + size, elapsedMillis);
        // Both changes go through one editor; apply writes in the background.
        editor.apply();
        return true;
    }

    /**
     * commit writes at once and removes every key, settings included.
     */
    public void clearForTests() { prefs.edit().clear().commit(); }
}
