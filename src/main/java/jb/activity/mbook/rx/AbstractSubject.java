package jb.activity.mbook.rx;

import a.a.e.d_2;
import a.a.f_2;

public abstract class AbstractSubject<T> extends f_2<T> implements d_2<T> {
   @Override
   public abstract void accept(T value);

   public abstract boolean hasSubscribers();

   /**
    * Wraps at most once; a SerializedSubject is returned as is.
    */
   public final AbstractSubject<T> toSerialized() {
      return (AbstractSubject)(this instanceof SerializedSubject?this:new SerializedSubject(this));
   }
}
