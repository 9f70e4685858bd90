/*
 * Checks that ArrayUtils.shuffle gives each of the six orders of a three-element list about
 * equally often, by shuffling 60000 fresh copies and counting each resulting order in a map.
 */
package com.galberen.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The shuffle that deals the card games' decks. */
public class ArrayUtilsTest {

    @Test
    public void shuffleMakesEveryOrderEquallyLikely() {
        // A fixed seed makes the shuffles, and so the counts, the same on every run, so the
        // tolerance below cannot fail by chance from run to run.
        Random random = new Random(18);
        Map<List<Integer>, Integer> counts = new HashMap<>();
        for (int i = 0; i < 60000; i++) {
            // A new list each pass, because the shuffle changes it in place and the list itself
            // then becomes the map key.
            List<Integer> list = new ArrayList<>(Arrays.asList(0, 1, 2));
            ArrayUtils.shuffle(list, random);
            counts.merge(list, 1, Integer::sum);
        }
        // Six orders, 10000 each; a biased shuffle gives some 8889 and others 11111.
        assertEquals(6, counts.size());
        for (int count : counts.values()) {
            // 500 is 5% of the expected 10000, well inside the gap to a biased count.
            assertTrue(counts.toString(), Math.abs(count - 10000) < 500);
        }
    }
}
