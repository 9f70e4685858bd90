/*
 * Declares interface c, which extends h and adds one no-argument method e_ that returns an a_2.
 */
package androidx.savedstate;

import androidx.lifecycle.h;

public interface c extends h {
    a_2 e_();
}
