/*
 * Four shared providers differ only in kind. When c is called, the kind picks one of four f5
 * classes, which is paired with Executor.class in a q passed to container.d. The result is cast to
 * Executor and wrapped in g0.
 */
package app.executors;

import d9.g0;

import f5.c_2;

import g5.d_2;
import g5.q;

import java.util.concurrent.Executor;

import u5.u_2;

import v8.j;

public final class ExecutorProvider implements d_2 {
    public static final ExecutorProvider BLOCKING = new ExecutorProvider(0);
    public static final ExecutorProvider LITE = new ExecutorProvider(1);
    public static final ExecutorProvider UI = new ExecutorProvider(2);
    public static final ExecutorProvider DEFAULT = new ExecutorProvider(3);
    /**
     * 0, 1 and 2 select f5.a_2, c_2 and f5.b_2; 3 and any other value fall to the default branch
     * and f5.d_2.
     */
    public final int kind;

    public ExecutorProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object c(u_2 container) {
        switch (this.kind) {
            case 0: {
                // Each branch differs only in the class given to q. The cast throws
                // ClassCastException if container.d returns something that is not an Executor.
                Object instance = container.d(new q(f5.a_2.class, Executor.class));
                j.d(instance, "c.get(Qualified.qualifie…a, Executor::class.java))");
                Executor executor = (Executor) instance;
                return new g0(executor);
            }
            case 1: {
                Object instance = container.d(new q(c_2.class, Executor.class));
                j.d(instance, "c.get(Qualified.qualifie…a, Executor::class.java))");
                Executor executor = (Executor) instance;
                return new g0(executor);
            }
            case 2: {
                Object instance = container.d(new q(f5.b_2.class, Executor.class));
                j.d(instance, "c.get(Qualified.qualifie…a, Executor::class.java))");
                Executor executor = (Executor) instance;
                return new g0(executor);
            }
            default: {
                Object instance = container.d(new q(f5.d_2.class, Executor.class));
                j.d(instance, "c.get(Qualified.qualifie…a, Executor::class.java))");
                Executor executor = (Executor) instance;
                return new g0(executor);
            }
        }
    }
}
