/*
 * Declares an empty final presenter that only inherits the shared PresenterRegistry fields.
 */
package com.prilaro.magicintuition.presenter.chart;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.presenter.PresenterRegistry;

public final class PlaceholderPresenter extends PresenterRegistry implements SharedBuffers {

}
