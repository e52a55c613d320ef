/*
 * Carries one flag, false by default; EventBusSendMsg posts it sticky for late subscribers.
 */
package com.zenrivio.anytrans.eventbus;

public class DeleteAudio {
    private boolean deletedAudio;

    public boolean isDeletedAudio() {
        return deletedAudio;
    }

    public void setDeletedAudio(boolean deletedAudio) {
        this.deletedAudio = deletedAudio;
    }
}
