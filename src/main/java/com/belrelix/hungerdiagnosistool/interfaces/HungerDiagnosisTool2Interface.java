package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * Para implementar la clase DialogFragment llamada HungerDiagnosisTool2Fragment.
 * Describe los eventos que recibira el MainActivity
 *
 */

public interface HungerDiagnosisTool2Interface {
    /**
     * Each method is one menu choice; implementers must handle all three, even unused ones.
     */
    void accessJournalPressed();    //!< Se accede a la tabla y se añaden los datos a los arrays

    void carvingBusterPressed();    //!< Se accede al Carving Buster

    void mindfulEatingToolPressed();    //!< Se accede a la Mindful Eating Tool
}
