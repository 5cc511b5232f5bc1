package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * @brief DialogFragment llamada MyEntriesFragment.
 *        Describe los eventos que recibira el MainActivity
 *
 */
public interface MyEntriesPressedInterface {

    /**
     * Carries no arguments; the implementer decides how to show the entries.
     */
    void myEntriesPressed();    //!< MyEntriesFragment se puede mostrar

}
