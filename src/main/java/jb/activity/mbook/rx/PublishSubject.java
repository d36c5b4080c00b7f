/*
 * Hot subject that forwards each accepted value to the observers subscribed at that moment, with
 * no replay for late subscribers. The subscriber list is an array that is copied and swapped with
 * compare-and-set, so add and remove never lock and accept walks a snapshot. Each observer is
 * wrapped in a PublishObserver whose disposed flag stops delivery and triggers its removal.
 */
package jb.activity.mbook.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("unchecked")
public final class PublishSubject<T> extends AbstractSubject<T> {
   private static final PublishObserver[] EMPTY_SUBSCRIBERS = new PublishObserver[0];
   /**
    * add and remove always replace the array and never change it in place. The shared
    * EMPTY_SUBSCRIBERS lets remove recognise the empty case by identity.
    */
   private final AtomicReference<PublishObserver<T>[]> subscribers = new AtomicReference(EMPTY_SUBSCRIBERS);

   public static <T> PublishSubject<T> create() {
      return new PublishSubject();
   }

   private PublishSubject() {}

   @Override
   public void subscribeActual(Observer<? super T> observer) {
      PublishObserver<T> publishObserver = new PublishObserver(observer, this);
      observer.onSubscribe(publishObserver);
      this.add(publishObserver);
      if(publishObserver.isDisposed()) {
         this.remove(publishObserver);
      }

   }

   private void add(PublishObserver<T> subscriber) {
      // Copy-and-swap retry: if another thread changed the array between get and compareAndSet,
      // the copy is rebuilt from the newer array. With 2 observers, a 3-slot array is built and
      // the new observer goes last.
      while(true) {
         PublishObserver<T>[] current = this.subscribers.get();
         int n = current.length;
         PublishObserver<T>[] newArray = new PublishObserver[n + 1];
         System.arraycopy(current, 0, newArray, 0, n);
         newArray[n] = subscriber;
         if(this.subscribers.compareAndSet(current, newArray)) {
            return;
         }
      }
   }

   void remove(PublishObserver<T> subscriber) {
      while(true) {
         PublishObserver<T>[] current = this.subscribers.get();
         // Returns without change when the array is empty or the observer is not in it.
         if(current != EMPTY_SUBSCRIBERS) {
            int n = current.length;
            int j = -1;

            for(int i = 0; i < n; ++i) {
               if(current[i] == subscriber) {
                  j = i;
                  break;
               }
            }

            if(j >= 0) {
               PublishObserver[] newArray;
               if(n == 1) {
                  newArray = EMPTY_SUBSCRIBERS;
               } else {
                  // Copies around index j. With n = 4 and j = 1, slot 0 is copied as is, then
                  // slots 2 and 3 move to slots 1 and 2.
                  newArray = new PublishObserver[n - 1];
                  System.arraycopy(current, 0, newArray, 0, j);
                  System.arraycopy(current, j + 1, newArray, j, n - j - 1);
               }

               if(!this.subscribers.compareAndSet(current, newArray)) {
                  continue;
               }
            }
         }

         return;
      }
   }

   @Override
   public void accept(T t) {
      if(t == null) {
         throw new NullPointerException("value == null");
      } else {
         // The array is read once. Observers added during delivery miss this value, and ones
         // disposed mid-loop are skipped by their flag in emit.
         for(PublishObserver<T> subscriber : this.subscribers.get()) {
            subscriber.emit(t);
         }

      }
   }

   @Override
   public boolean hasSubscribers() {
      return ((PublishObserver[])this.subscribers.get()).length != 0;
   }

   /**
    * The AtomicBoolean value is the disposed flag. compareAndSet in dispose makes removal run
    * once, even when dispose is called repeatedly or concurrently.
    */
   static final class PublishObserver<T> extends AtomicBoolean implements Disposable {
      final Observer<? super T> actual;
      final PublishSubject<T> parent;

      PublishObserver(Observer<? super T> actual, PublishSubject<T> parent) {
         this.actual = actual;
         this.parent = parent;
      }

      void emit(T t) {
         if(!this.get()) {
            this.actual.onNext(t);
         }

      }

      @Override
      public void dispose() {
         if(this.compareAndSet(false, true)) {
            this.parent.remove(this);
         }
      }

      @Override
      public boolean isDisposed() {
         return this.get();
      }
   }
}
