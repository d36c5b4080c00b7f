/*
 * Application-wide event bus. post pushes any object into one serialized PublishSubject, and
 * toObservable exposes it as a Flowable that keeps only the latest event when a subscriber falls
 * behind. Only subscribers present at post time receive an event.
 */
package jb.activity.mbook.rx;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class EventBus {
   private static EventBus instance;
   private final AbstractSubject<Object> subject = PublishSubject.create().toSerialized();

   public static EventBus getInstance() {
      synchronized(EventBus.class) {
         if(instance == null) {
            instance = new EventBus();
         }

         return instance;
      }
   }

   public void post(Object event) {
      this.subject.accept(event);
   }

   public Flowable<Object> toObservable() {
      return this.subject.toFlowable(BackpressureStrategy.LATEST);
   }

   public boolean hasObservers() {
      return this.subject.hasSubscribers();
   }
}
