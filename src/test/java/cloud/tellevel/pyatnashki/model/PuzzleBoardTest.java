/*
 * Unit tests of PuzzleBoard alone, without Android. They cover which cells may move, how isSolved
 * and isCorrectAt treat the blank, and whether shuffled boards are unsolved yet solvable.
 * Solvability is checked by counting inversions of the cells, not by solving.
 */
package cloud.tellevel.pyatnashki.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class PuzzleBoardTest {
    @Test
    public void onlyATileBesideTheBlankMoves() {
        // Starts solved with the blank at index 8, so only indices 5 and 7 are beside it.
        PuzzleBoard board = new PuzzleBoard(3);

        // 8 is the blank, 4 is diagonal, 2 is two rows up, and -1 and 9 lie off the board. None of
        // them counts as a move.
        for (int refused : new int[]{8, 4, 2, -1, 9}) {
            assertFalse(board.canMove(refused));
            assertFalse(board.move(refused));
        }
        assertEquals(0, board.moves());
        assertTrue(board.isSolved());

        // Index 5 holds tile 6. Moving it swaps it with the blank, so the blank goes to 5 and the
        // 6 lands at 8.
        assertTrue(board.move(5));
        assertEquals(1, board.moves());
        assertEquals(5, board.blankIndex());
        assertEquals(6, board.valueAt(8));
    }

    @Test
    public void theBlankIsNeverATileInPlace() {
        PuzzleBoard board = new PuzzleBoard(3, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 0}, 0);
        assertTrue(board.isSolved());
        assertFalse(board.isCorrectAt(8));

        // Tile 8 goes to index 8 and the blank to 7, and neither cell counts as in place.
        board.move(7);
        assertFalse(board.isSolved());
        assertFalse(board.isCorrectAt(7));
        assertFalse(board.isCorrectAt(8));
        assertTrue(board.isCorrectAt(6));
    }

    @Test
    public void shuffledBoardsAreUnsolvedAndSolvable() {
        for (int size = 3; size <= 4; size++) {
            for (int seed = 0; seed < 50; seed++) {
                assertUnsolvedAndSolvable(PuzzleBoard.shuffled(size, new Random(seed)));
            }
        }
        // Back and forth between the same two cells ends every shuffle on the solved board.
        Random backAndForth = new Random() {
            private int calls;

            @Override
            public int nextInt(int bound) {
                // Ignores bound and returns 0, 1, 0, 1 and so on.
                return calls++ % 2;
            }
        };
        // shuffled() must still return an unsolved board when its random choices undo each other.
        assertUnsolvedAndSolvable(PuzzleBoard.shuffled(3, backAndForth));
    }

    /** Solvable when the parity of the cells' permutation (the blank as n*n) is that of the blank's distance home. */
    private static void assertUnsolvedAndSolvable(PuzzleBoard board) {
        assertFalse(board.isSolved());
        assertEquals(0, board.moves());
        int[] cells = board.copyCells();
        int n = cells.length;
        int inversions = 0;
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                // The blank counts as n, the largest value, so it forms an inversion with every
                // cell after it.
                int a = cells[i] == 0 ? n : cells[i];
                int b = cells[j] == 0 ? n : cells[j];
                if (a > b) inversions++;
            }
        }
        int size = board.size();
        // Steps the blank needs to reach the bottom right. A blank at row 1, column 2 on 4×4 gives
        // 2 + 1 = 3, so the inversions must be odd.
        int blankDistance = (size - 1 - board.rowOf(board.blankIndex())) + (size - 1 - board.columnOf(board.blankIndex()));
        assertEquals(blankDistance % 2, inversions % 2);
    }
}
