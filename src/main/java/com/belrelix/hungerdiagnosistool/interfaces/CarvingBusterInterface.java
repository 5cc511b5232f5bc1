package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * Para implementar la clase DialogFragment llamada CarvingBusterFragment.
 * Describe los eventos que recibira el MainActivity
 *
 */

public interface CarvingBusterInterface {

    /**
     * The only callback declared here, and it carries no data.
     */
    void nextButtonPressed();    //!< Se pasa al siguiente ejercicio de la herramienta de entrenamiento.
}
