/*
 * Runs threads registered under the same key one after another, in the order added. The static
 * addThread keeps one ThreadQueue per key, queues the thread and starts that queue's worker on
 * first use; the worker starts each new thread, joins it, then waits until notifyAll signals more
 * work.
 */
package br.dorrorio.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadQueue extends Thread {

    static private Map<String, ThreadQueue> monitor = Collections.synchronizedMap(new HashMap<String, ThreadQueue>());
    static public final Object staticLock = new Object();

    public static void addThread(String key, Thread thread) {
        // staticLock makes check-and-create atomic, so two callers with one key cannot create two
        // queues.
        synchronized (staticLock) {
            if (!monitor.containsKey(key)) {
                monitor.put(key, new ThreadQueue());
            }

            monitor.get(key).addThread(thread);
        }
    }

    private final Queue<Thread> queue = new ConcurrentLinkedQueue<Thread>();

    public synchronized void addThread(Thread t) {
        queue.offer(t);
        // The worker loop never returns, so start runs only once per queue.
        if (!this.isAlive()) {
            this.start();
        }
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            Thread t = queue.poll();
            // Threads the caller already started are only joined, not restarted.
            if (t.getState() == Thread.State.NEW) {
                t.start();
            }

            try {
                t.join();
            } catch (InterruptedException ex) {
                Logger.getLogger(ThreadQueue.class.getName()).log(Level.SEVERE, null, ex);
            }
            synchronized (this) {
                // Looping on isEmpty guards against spurious wakeups.
                while (this.queue.isEmpty()) {


                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ThreadQueue.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }
        }

    }
}
