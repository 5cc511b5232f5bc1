package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * @brief Para implementar la clase DialogFragment llamada WeigthTrackerFragment.
 *        Describe los eventos que recibira el MainActivity
 *
 */

public interface WeigthTrackerInterface {

    /**
     * Takes no arguments; the implementer supplies the stored data to show.
     */
    void goToWeigthTracker2Fragment();    //!< Se accede a los últimos datos almacenados y a las gráficas

}
