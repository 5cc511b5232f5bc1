package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * Para implementar la clase DialogFragment llamada CarvingBuster3Fragment.
 * Describe los eventos que recibira el MainActivity
 *
 */

public interface CarvingBuster3Interface {

    /**
     * Replay and exit are distinct outcomes; every implementer must supply both.
     */
    void replayButtonPressed();    //!< El usuario quiere volver a empezar la repeticion del ejercicio

    void exitButtonPressed();      //!< El usuario ha salido de la herramienta
}
