// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzz, the executor of the request queue.
package com.google.android.gms.internal.skipjack;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class zzz extends ThreadPoolExecutor {
    zzz(int corePoolSize, int maximumPoolSize, long keepAlive, TimeUnit unit, PriorityBlockingQueue<Runnable> queue) {
        super(corePoolSize, maximumPoolSize, keepAlive, unit, queue);
    }
}
