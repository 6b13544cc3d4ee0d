package app.messaging;

import android.os.Handler;
import android.os.Message;

import app.tasks.AppDataSync;

/**
 * Main-thread callback of a type 19 AppDataSync, whose value is a plain monitor object: each
 * message wakes the threads waiting on that monitor.
 */
public final class MessageCallback implements Handler.Callback {
    public final AppDataSync owner;

    public MessageCallback(AppDataSync owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        synchronized (this.owner.value) {
            this.owner.value.notifyAll();
        }
        return true;
    }
}
