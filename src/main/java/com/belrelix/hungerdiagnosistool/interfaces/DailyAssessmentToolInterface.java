package com.belrelix.hungerdiagnosistool.interfaces;

/**
 * @brief Para implementar la clase DialogFragment llamada DailyAssessmentToolFragment0.
 *        Describe los eventos que recibira el MainActivity
 *
 */

public interface DailyAssessmentToolInterface {

    /**
     * Carries no arguments; chart data must come from the implementer.
     */
    void historyBtnPressed();    //!< Se accede a la grafica
}
