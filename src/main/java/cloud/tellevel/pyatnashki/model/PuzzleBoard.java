/*
 * Models a sliding-tile puzzle as a row-major int array where 0 marks the blank, with blankIndex
 * cached so moves and neighbour lookups need no search. Boards start solved, are rebuilt from
 * saved cells, or are scrambled by shuffled through random legal slides from the solved layout, so
 * each scramble stays solvable. move updates cells, blankIndex and the move count together.
 */
package cloud.tellevel.pyatnashki.model;

import java.util.Arrays;
import java.util.Random;

/** Квадратное поле от 2×2 до 6×6. 0 означает пустую клетку. */
public final class PuzzleBoard {
    private final int size;
    private final int[] cells;
    private int blankIndex;
    private int moves;

    public PuzzleBoard(int size) {
        if (size < 2 || size > 6) throw new IllegalArgumentException("Unsupported board size: " + size);
        this.size = size;
        this.cells = new int[size * size];
        // Solved layout: for size 3, cells hold 1..8 and then the blank.
        for (int i = 0; i < cells.length - 1; i++) cells[i] = i + 1;
        cells[cells.length - 1] = 0;
        this.blankIndex = cells.length - 1;
        this.moves = 0;
    }

    /**
     * Takes only a permutation of 0..size*size-1; values are cloned so later edits to the caller's
     * array do not reach the board, and negative move counts become 0.
     */
    public PuzzleBoard(int size, int[] values, int moves) {
        if (size < 2 || size > 6) throw new IllegalArgumentException("Unsupported board size: " + size);
        if (values == null || values.length != size * size) throw new IllegalArgumentException("Cell array does not match board size");
        this.size = size;
        this.cells = values.clone();
        this.moves = Math.max(0, moves);
        boolean[] used = new boolean[size * size];
        int foundBlank = -1;
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            // used[] rejects duplicates, e.g. two 5s on a 3×3 board.
            if (value < 0 || value >= used.length || used[value]) {
                throw new IllegalArgumentException("Invalid tile value: " + value);
            }
            used[value] = true;
            if (value == 0) foundBlank = i;
        }
        if (foundBlank < 0) throw new IllegalArgumentException("Board has no empty cell");
        this.blankIndex = foundBlank;
    }

    public static PuzzleBoard shuffled(int size, Random random) {
        if (random == null) throw new IllegalArgumentException("random == null");
        PuzzleBoard board = new PuzzleBoard(size);
        // Size 3 gives max(180, 162) = 180 slides, size 4 gives 288, size 6 gives 648.
        int iterations = Math.max(180, size * size * 18);
        for (int i = 0; i < iterations; i++) {
            // The blank always has two to four neighbours, so nextInt gets a positive bound and
            // each chosen move succeeds.
            int[] neighbours = board.movableNeighbours();
            board.move(neighbours[random.nextInt(neighbours.length)]);
        }
        board.moves = 0;
        // A walk that lands back on the solved layout gets one more slide, uncounted like the
        // rest.
        if (board.isSolved()) {
            int[] neighbours = board.movableNeighbours();
            board.move(neighbours[random.nextInt(neighbours.length)]);
            board.moves = 0;
        }
        return board;
    }

    public int size() { return size; }
    public int count() { return size * size; }
    public int moves() { return moves; }
    public int blankIndex() { return blankIndex; }
    public int valueAt(int index) { checkIndex(index); return cells[index]; }
    public int rowOf(int index) { return index / size; }
    public int columnOf(int index) { return index % size; }

    public boolean canMove(int index) {
        if (index < 0 || index >= count() || index == blankIndex) return false;
        // Manhattan distance 1 means an orthogonal neighbour; comparing rows and columns stops
        // wrap-around, e.g. on 4×4 indices 3 and 4 differ by 1 but lie 4 apart.
        int distance = Math.abs(rowOf(index) - rowOf(blankIndex)) + Math.abs(columnOf(index) - columnOf(blankIndex));
        return distance == 1;
    }

    public boolean move(int index) {
        // Illegal indices return false and leave cells and the count unchanged.
        if (!canMove(index)) return false;
        cells[blankIndex] = cells[index];
        cells[index] = 0;
        blankIndex = index;
        moves++;
        return true;
    }

    public boolean isSolved() {
        for (int i = 0; i < count() - 1; i++) if (cells[i] != i + 1) return false;
        return cells[count() - 1] == 0;
    }

    /**
     * The blank never counts as correct, even in its home cell.
     */
    public boolean isCorrectAt(int index) { checkIndex(index); return cells[index] != 0 && cells[index] == index + 1; }
    public int[] copyCells() { return cells.clone(); }

    /** Текст без перенесения строк: сначала размер, затем каждый ряд слева направо. */
    public String speech() {
        StringBuilder out = new StringBuilder();
        // A solved 2×2 board gives "Поле 2 на 2. Ряд 1: 1, 2. Ряд 2: 3, пусто."
        out.append("Поле ").append(size).append(" на ").append(size).append(". ");
        for (int row = 0; row < size; row++) {
            out.append("Ряд ").append(row + 1).append(": ");
            for (int col = 0; col < size; col++) {
                int value = cells[row * size + col];
                out.append(value == 0 ? "пусто" : String.valueOf(value));
                if (col < size - 1) out.append(", ");
            }
            out.append(". ");
        }
        return out.toString().trim();
    }

    /**
     * Indices beside the blank, in order up, down, left, right; two in a corner, three on an edge,
     * four inside.
     */
    private int[] movableNeighbours() {
        int row = rowOf(blankIndex);
        int col = columnOf(blankIndex);
        int[] neighbours = new int[4];
        int n = 0;
        if (row > 0) neighbours[n++] = blankIndex - size;
        if (row < size - 1) neighbours[n++] = blankIndex + size;
        if (col > 0) neighbours[n++] = blankIndex - 1;
        if (col < size - 1) neighbours[n++] = blankIndex + 1;
        return Arrays.copyOf(neighbours, n);
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= count()) throw new IndexOutOfBoundsException("index=" + index + ", count=" + count());
    }
}
