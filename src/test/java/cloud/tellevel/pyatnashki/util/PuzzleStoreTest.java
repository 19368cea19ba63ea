/*
 * Checks PuzzleStore's best records per size, and its stored board size, against real shared
 * preferences under Robolectric, which start empty for each test.
 */
package cloud.tellevel.pyatnashki.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PuzzleStore store = new PuzzleStore(context);

    @Test
    public void recordWinKeepsBestMovesAndBestTimeApart() {
        // The first win sets both the best moves and the best time.
        assertTrue(store.recordWin(4, 100, 60_000L));
        // Fewer moves but slower: true since moves improved, and the best time stays 60 s.
        assertTrue(store.recordWin(4, 90, 70_000L));
        assertEquals(90, store.bestMoves(4));
        assertEquals(60_000L, store.bestTimeMillis(4));

        // Faster but more moves: true, the time improves to 50 s and the moves stay at 90.
        assertTrue(store.recordWin(4, 95, 50_000L));
        assertEquals(90, store.bestMoves(4));
        assertEquals(50_000L, store.bestTimeMillis(4));

        // Beats neither best, so false.
        assertFalse(store.recordWin(4, 95, 55_000L));
        // Size 3 was never recorded and reads 0.
        assertEquals(0, store.bestMoves(3));
    }

    @Test
    public void aStoredSizeOtherThanThreeReadsAsFour() {
        store.setSize(3);
        assertEquals(3, store.getSize());
        // Writes 5 directly to the file and key the store reads, bypassing setSize.
        context.getSharedPreferences("pyatnashki_prefs", Context.MODE_PRIVATE).edit().putInt("size", 5).commit();
        assertEquals(4, store.getSize());
    }
}
