/*
 * Carries one operation flag, false by default; EventBusSendMsg posts it sticky.
 */
package com.zenrivio.anytrans.eventbus;

public class DeletedDoc {
    private boolean operation;

    public boolean isOperation() {
        return operation;
    }

    public void setOperation(boolean operation) {
        this.operation = operation;
    }
}
