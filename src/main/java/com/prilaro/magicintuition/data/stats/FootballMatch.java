/*
 * A mutable record of one football match. The team resources are fixed at construction, while the
 * outcome values and the drawn outcome are set later by callers.
 */
package com.prilaro.magicintuition.data.stats;

/**
 * One football match: the two teams' icon and name resource ids, the three outcome values (first
 * win, draw, second win; a smaller value means a likelier outcome) and the outcome that was drawn.
 */
public final class FootballMatch {
    public final int iconA;
    public final int nameA;
    public final int iconB;
    public final int nameB;

    /**
     * The constructor leaves these at 0 until a caller fills them.
     */
    public int valueA;
    public int valueB;
    public int valueC;

    // -1 until the match is played, then 0, 1 or 2
    public int outcome = -1;

    public FootballMatch(final int iconA, final int nameA, final int iconB, final int nameB) {
        this.iconA = iconA;
        this.nameA = nameA;
        this.iconB = iconB;
        this.nameB = nameB;
    }
}
