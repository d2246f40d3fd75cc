/*
 * Observer base with empty onSubscribe and onComplete, leaving only onNext and onError to
 * implement.
 */
package app.common;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class DefaultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) { }

    @Override
    public void onComplete() { }
}
