/*
 * Stand-in for WorldWind's globe window (a GL renderer that no registry serves and that cannot
 * render here). It draws nothing: it is a plain View that maps longitude and latitude onto itself
 * as a flat map of the whole world, so that a pick finds the placemark mapped to a pixel.
 */
package p.a.a;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import p.a.a.r.i;
import p.a.a.r.r_2;
import p.a.a.r.s_2;
import p.a.a.u.f;
import p.a.a.w.l_2;

public class n_2 extends View {
    /** The layers of the window, in the order they were added. */
    public static class LayerList extends ArrayList<f> {
        public void d(f layer) {
            add(layer);
        }
    }

    /** Set while the window takes no picks. */
    public boolean x;
    /** The viewport: the whole view, y counted from the bottom. */
    public final s_2 r = new s_2(0, 0, 0, 0);
    /** Modelview and projection matrices, filled by b. */
    public final i A = new i();
    public final i B = new i();
    /** The pool frames are taken from; the stand-in keeps none. */
    public final Object t = null;
    public final LayerList layers = new LayerList();
    public b controller;

    public n_2(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        r.c = width;
        r.d = height;
    }

    public LayerList getLayers() {
        return layers;
    }

    public void setWorldWindowController(b controller) {
        controller.a = this;
        this.controller = controller;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller != null && controller.a(event);
    }

    /** The projection maps longitude -180..180 and latitude -90..90 onto -1..1; the modelview is the identity. */
    public void b(i projection, i modelview) {
        projection.m = new double[]{1 / 180.0, 0, 0, 0, 0, 1 / 90.0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        modelview.m = new i().m;
    }

    /** Requests a redraw. */
    public void f() {
        invalidate();
    }

    /**
     * Resolves a pick frame at once: each placemark whose mapped pixel lies in the frame's pick
     * viewport becomes a picked object on top; then the frame is marked done and signalled.
     */
    public void e(c frame) {
        i projection = new i(), modelview = new i();
        b(projection, modelview);
        projection.f(modelview);
        r_2 ndc = new r_2();
        int id = 0;
        for (f layer : layers) {
            for (l_2 renderable : layer.renderables) {
                if (renderable instanceof p.a.a.x.b) {
                    p.a.a.r.l_2 position = ((p.a.a.x.b) renderable).position;
                    projection.transform(position.longitude, position.latitude, position.altitude, ndc);
                    int px = (int) Math.floor(r.a_4 + (ndc.x + 1) / 2 * r.c);
                    int py = (int) Math.floor(r.b + (ndc.y + 1) / 2 * r.d);
                    if (px >= frame.h.a_4 && px < frame.h.a_4 + frame.h.c && py >= frame.h.b && py < frame.h.b + frame.h.d) {
                        frame.g.a.put(id, new j(renderable, true));
                    }
                }
                id++;
            }
        }
        // In this stub the frame is marked done and signalled on the caller's thread before e
        // returns; WorldWind's window signals a pick frame only from its GL render thread, once
        // that frame has been drawn.
        frame.n.lock();
        try {
            frame.l = true;
            frame.o.signalAll();
        } finally {
            frame.n.unlock();
        }
    }
}
