/*
 * An Observable that also accepts values. toSerialized wraps it at most once in a
 * SerializedSubject, so accept calls from several threads are delivered one at a time.
 */
package jb.activity.mbook.rx;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public abstract class AbstractSubject<T> extends Observable<T> implements Consumer<T> {
   @Override
   public abstract void accept(T value);

   public abstract boolean hasSubscribers();

   public final AbstractSubject<T> toSerialized() {
      return (AbstractSubject)(this instanceof SerializedSubject?this:new SerializedSubject(this));
   }
}
