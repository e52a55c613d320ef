/*
 * Watches a periodic heartbeat. Callers stamp lastBeatTime through addBeat, and a java.util.Timer
 * started by openOrCloseBeatLister(true) compares that stamp with the clock every 2 seconds. When
 * more than 20 seconds pass without a beat, the timer task sets beatTimeout, cancels its own timer
 * and passes "300" to the observer given to setBeatOberver. Calling openOrCloseBeatLister(false)
 * cancels the timer. One shared instance comes from getInstance.
 */
package com.zenrivio.commonsharelib;

import java.util.Timer;
import java.util.TimerTask;

public class BeatManager {
    private static volatile BeatManager instance;
    private CustomObserver beatOberver;
    private volatile long lastBeatTime;
    private boolean beatTimeout = false;
    private Timer timer = null;

    /**
     * Double-checked locking: because the instance field is volatile, the unlocked first check
     * sees a fully built object, and the lock stops two threads from each creating one.
     */
    public static BeatManager getInstance() {
        if (instance == null) {
            synchronized (BeatManager.class) {
                if (instance == null) {
                    instance = new BeatManager();
                }
            }
        }
        return instance;
    }

    private BeatManager() {

    }

    public boolean isBeatTimeout() {
        return beatTimeout;
    }

    // Checks every 2 s; if no beat arrived within 20 s, stops and publishes "300".
    private synchronized void open() {
        beatTimeout = false;
        // Cancelling the old timer first means a reopen never leaves two check tasks running.
        if (timer != null) {
            close();
        }
        final Timer current = new Timer();
        timer = current;
        // A delay of 0 runs the first check at once, then every 2000 ms on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if ((System.currentTimeMillis() - lastBeatTime) > 1000 * 20) {
                        synchronized (BeatManager.this) {
                            // A task whose timer has since been replaced or closed cancels that
                            // timer and stops, so it cannot flag a timeout for a newer session.
                            if (timer != current) {
                                current.cancel();
                                return;
                            }
                            beatTimeout = true;
                            close();
                        }
                        // The observer is called after the lock is released, so its callback does
                        // not run while holding this object's monitor.
                        if (beatOberver != null) {
                            beatOberver.pulish("300");
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("websocket heart beat ex:" + ex.getMessage());
                }
            }
        }, 0, 1000 * 2);
    }

    private synchronized void close() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void openOrCloseBeatLister(boolean isOpen) {
        if (isOpen) {
            // The stamp is reset before open so the new timer gets a full 20 s from now, not from
            // an old beat; with a stale stamp the first check would fire at once.
            lastBeatTime = System.currentTimeMillis();
            this.open();
        } else {
            close();
        }
    }

    public void addBeat() {
        lastBeatTime = System.currentTimeMillis();
    }

    public void setBeatOberver(CustomObserver beatOberver) {
        this.beatOberver = beatOberver;
    }
}
