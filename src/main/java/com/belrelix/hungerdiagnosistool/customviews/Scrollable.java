/*
 * Contract for a horizontal scroller: register callbacks, scroll to x, report position.
 */
package com.belrelix.hungerdiagnosistool.customviews;

public interface Scrollable {

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);
    void scrollHorizontallyTo(int x);
    int getCurrentScrollX();
}
