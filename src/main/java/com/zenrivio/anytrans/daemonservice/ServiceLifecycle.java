/*
 * Lists the three states a service can be in: stop, running and preRunning.
 */
package com.zenrivio.anytrans.daemonservice;

public enum ServiceLifecycle {
    stop,
    running,
    preRunning
    ;
}
