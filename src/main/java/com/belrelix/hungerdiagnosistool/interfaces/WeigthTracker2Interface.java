package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * Para implementar la clase DialogFragment llamada FatGraphFragment/WeighthGraphFragment.
 * Describe los eventos que recibira el MainActivity
 *
 */

public interface WeigthTracker2Interface {
    /**
     * One callback per chart type; implementers must provide both.
     */
    void goToFatGraphFragment();    //!< Se muestra la grafica de porcentaje de grasa
    void goToWeigthGraphFragment(); //!< Se muestra la grafica de peso
}
