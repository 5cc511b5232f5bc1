package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * Describe los eventos que recibira el MainActivity
 *
 */

public interface MainFragmentInterface {
    /**
     * The int is not validated here; implementers decide which values are meaningful.
     */
    void continueButtonPressed(int fragment);   //!< Se invoca el boton de continuar
}
