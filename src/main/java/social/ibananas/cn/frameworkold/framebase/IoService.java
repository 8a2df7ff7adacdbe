/*
 * Runs submitted Task objects on a fixed pool of two threads, so at most two run at once and the
 * rest wait. The pool is made in the constructor and stopped by close, after which request rejects
 * new tasks.
 */
package social.ibananas.cn.frameworkold.framebase;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class IoService {
    LinkedList<Task> QueuedList;

    ExecutorService service;

    IoService() {
        QueuedList = new LinkedList<Task>();
        start();
    }

    void start() {
        service = Executors.newFixedThreadPool(2);
    }

    public void request(Task baseTask) {
        service.execute(baseTask);
    }


    void close() {
        service.shutdown();
    }


}
