/*
 * An immutable run of consecutive non-negative positions, kept as start, length and an inclusive
 * end derived from them, used as item ranges for highlights and moves. Factory methods build it
 * from one item or from two endpoints in either order. It iterates its positions in ascending
 * order, compares by value with all empty intervals equal, and tests containment and endpoints. It
 * can also subtract another interval.
 */
package com.welverex.android.tablet_generic.views;

import java.util.Iterator;

public final class Interval implements Iterable<Integer> {
    /**
     * With start 0 and end -1, contains(int) is false for every position and iteration yields
     * nothing.
     */
    public static final Interval EMPTY = new Interval(0, 0);
    public final int start;
    public final int length;
    /**
     * Always start + length - 1, so an empty interval has end = start - 1.
     */
    public final int end;

    public boolean isEmpty() {
        return length == 0;
    }

    public boolean contains(int pos) {
        return pos >= start && pos <= end;
    }

    /**
     * Test whether the other interval is wholly contained in this one
     */
    public boolean contains(Interval o) {
        return o.start >= start && o.end <= end;
    }

    /**
     * Interval starting at start, continuing for length items
     */
    public Interval(int start, int length) {
        // Both checks throw before any field is assigned.
        if (length < 0) {
            throw new IllegalArgumentException("length must not be negative");
        }
        if (start < 0) {
            throw new IllegalArgumentException("start must not be negative");
        }
        this.start = start;
        this.length = length;
        // end can be an inferred value
        end = start + length - 1;
    }

    /** Interval between positions, inclusive, in either order */
    public static Interval fromRange(int start, int end) {
        // Swaps endpoints given backwards: fromRange(7, 3) builds new Interval(3, 5), covering
        // 3..7.
        return end < start ? new Interval(end, start - end + 1) : new Interval(start, end - start + 1);
    }

    /** Interval at a nominated position */
    public static Interval fromItem(int item) {
        return fromRange(item, item);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Interval)) {
            return false;
        }
        Interval other = (Interval)o;
        // regardless of range all empty intervals are equal
        if (isEmpty() && other.isEmpty()) {
            return true;
        }
        return this.start == other.start && this.length == other.length;
    }

    @Override
    public int hashCode() {
        // Every empty interval hashes to 0, matching equals, which treats all empty intervals as
        // equal.
        return length == 0 ? 0 : start * 4107 + length;
    }

    @Override
    public String toString() {
        return isEmpty() ? "<empty>" : "<" + start + ".." + end + ">";
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            private int next = start;

            @Override
            public boolean hasNext() {
                return next <= end;
            }

            @Override
            public Integer next() {
                return next++;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public boolean isEndpoint(int viewStart) {
        return viewStart == start || viewStart == end;
    }

    /**
     * Matches a selection whose two ends may come in either order. For example, <3..7> matches
     * both (3, 7) and (7, 3).
     */
    public boolean equals(int selectionEnd, int selectionStart) {
        if (selectionEnd < selectionStart) {
            return this.start == selectionEnd && this.end == selectionStart;
        }
        else {
            return this.end == selectionEnd && this.start == selectionStart;
        }
    }

    public boolean startsWith(Interval interval) {
        // Needs a non-empty argument with the same start that does not pass this end; <2..9>
        // starts with <2..4>.
        return !interval.isEmpty() && start == interval.start && end >= interval.end;

    }

    public boolean endsWith(Interval interval) {
        return !interval.isEmpty() && end == interval.end && start <= interval.start;
    }

    /**
     * Removes tail's positions and returns an Interval, EMPTY, or a two-element Interval[] when
     * tail sits strictly inside. For example, <2..8> minus <4..5> gives [<2..3>, <6..8>], and
     * <2..8> minus <0..4> gives <5..8>. With no overlap, this interval comes back unchanged.
     */
    public Object subtract(Interval tail) {
        if (start < tail.start) {
            if (end >= tail.start) {
                return end <= tail.end ? Interval.fromRange(start, tail.start - 1) : new Interval[] {Interval.fromRange(start,
                                tail.start - 1), Interval.fromRange(tail.end + 1, end)};
            }
        } else if (start == tail.start) {
            return end <= tail.end ? Interval.EMPTY : Interval.fromRange(tail.end + 1, end);
        } else if (start <= tail.end) {
            return end > tail.end ? Interval.fromRange(tail.end + 1, end) : EMPTY;
        }
        return this;
    }
}
