/*
 * Constants shared by every implementing helper: one AppPresenter instance, two reusable
 * StringBuilders, and a Formatter built at class load on the default locale.
 */
package com.prilaro.magicintuition.common.base;

import com.prilaro.magicintuition.presenter.AppPresenter;

import java.util.Formatter;
import java.util.Locale;

public interface SharedBuffers {
    AppPresenter presenter = new AppPresenter();

    /**
     * Callers clear these builders with setLength(0) before each use, because every implementer
     * writes into the same instances.
     */
    StringBuilder keyBuilder = new StringBuilder(100);
    StringBuilder numberBuilder = new StringBuilder(100);
    Formatter formatter = new Formatter(new StringBuilder(125), Locale.getDefault());
}
