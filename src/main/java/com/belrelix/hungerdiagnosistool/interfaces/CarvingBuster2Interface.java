package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * Para implementar la clase DialogFragment llamada CarvingBuster2Fragment.
 * Describe los eventos que recibira el MainActivity
 *
 * Requerido para poder continuar con el siguiente ejercicio de la herramienta de entrenamiento.
 */

public interface CarvingBuster2Interface {
    /**
     * Takes no arguments, so the implementer must already know which exercise follows.
     */
    void timerElapsed();    //!< La cuenta del temporizador ha terminado la cuenta atras.
}
