/*
 * Wraps a subject so that values passed to accept from several threads reach it one at a time. The
 * first caller emits directly. Callers that arrive meanwhile queue their value and return, and the
 * emitting thread drains the queue before clearing the flag. Subscriptions and hasSubscribers pass
 * straight to the wrapped subject.
 */
package jb.activity.mbook.rx;

import io.reactivex.Observer;

final class SerializedSubject<T> extends AbstractSubject<T> {
   private boolean emitting;
   private ChunkedArrayList<T> queue;
   private final AbstractSubject<T> source;

   SerializedSubject(AbstractSubject<T> source) {
      this.source = source;
   }

   @Override
   protected void subscribeActual(Observer<? super T> observer) {
      this.source.subscribe(observer);
   }

   @Override
   public void accept(T t) {
      synchronized(this) {
         // A value passed in during an emission, even from an observer on the same thread, is
         // queued rather than delivered nested, so onNext calls don't overlap.
         if(!this.emitting) {
            this.emitting = true;
         } else {
            ChunkedArrayList<T> queue = this.queue;
            if(queue == null) {
               queue = new ChunkedArrayList(4);
               this.queue = queue;
            }

            queue.add(t);
            return;
         }
      }

      this.source.accept(t);
      this.drainQueue();
   }

   // Emits the values that other threads queued while this one was emitting.
   private void drainQueue() {
      while(true) {
         ChunkedArrayList<T> localQueue;
         synchronized(this) {
            localQueue = this.queue;
            if(localQueue == null) {
               this.emitting = false;
               return;
            }

            this.queue = null;
         }

         localQueue.forEach(this.source);
      }
   }

   @Override
   public boolean hasSubscribers() {
      return this.source.hasSubscribers();
   }
}
