/*
 * Five UI message codes; the enum carries no data or behaviour.
 */
package com.zenrivio.anytrans.viewmodel.manager;

public enum UiMessageCode {
    mainActivityUp,
    mainActivityDown,
    managerFragmentUp,
    managerFragmentDown,
    changeToConnect
}
