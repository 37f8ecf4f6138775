/* Stand-in for WorldWind's frame, here only a pick frame that the window resolves. */
package p.a.a;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import p.a.a.r.e;
import p.a.a.r.q_2;
import p.a.a.r.s_2;

public class c {
    /** Picked objects, pick viewport, pick point, pick ray, pick mode. */
    public k g;
    public s_2 h;
    public q_2 i;
    public e j;
    public boolean k;
    /** Done, awaited, and the lock and condition that signal done. */
    public boolean l;
    public boolean m;
    public final ReentrantLock n = new ReentrantLock();
    public final Condition o = n.newCondition();

    /** A new frame; the stand-in keeps no pool. */
    public static c a(Object pool) {
        return new c();
    }
}
