package app.common;

import g.b.i0;
import g.b.u0.c_2;

/**
 * Both overrides do nothing, so subclasses only implement the rest of the interface.
 */
public abstract class DefaultObserver<T> implements i0<T> {

    @Override
    public void onSubscribe(c_2 d) { }

    @Override
    public void onComplete() { }
}
