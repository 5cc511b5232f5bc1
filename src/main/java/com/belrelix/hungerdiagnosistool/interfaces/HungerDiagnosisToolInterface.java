package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * Para implementar la clase DialogFragment llamada HungerDiagnosisToolFragment.
 * Describe los eventos que recibira el MainActivity
 *
 */

public interface HungerDiagnosisToolInterface {

    /**
     * Sole callback for this screen; it passes no data onward.
     */
    void letsBeginPressed();    //!< Se continua con la aplicacion
}
