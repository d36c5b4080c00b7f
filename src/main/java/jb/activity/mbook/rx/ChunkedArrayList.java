/*
 * Append-only buffer stored as linked fixed-size arrays. SerializedSubject uses it to queue
 * values, and forEach replays them in insertion order.
 */
package jb.activity.mbook.rx;

class ChunkedArrayList<T> {
   private final int chunkSize;
   private final Object[] head;
   private int size;
   private Object[] tail;

   // Each chunk holds chunkSize values; its last slot links to the next chunk.
   ChunkedArrayList(int chunkSize) {
      this.chunkSize = chunkSize;
      this.head = new Object[chunkSize + 1];
      this.tail = this.head;
   }

   /**
    * size counts only the used slots of the tail chunk. With chunkSize 4, the fifth add links a
    * new chunk, writes index 0 and sets size to 1.
    */
   void add(T value) {
      int capacity = this.chunkSize;
      int idx = this.size;
      if(idx == capacity) {
         Object[] temp = new Object[capacity + 1];
         this.tail[capacity] = temp;
         this.tail = temp;
         idx = 0;
      }

      this.tail[idx] = value;
      this.size = idx + 1;
   }

   boolean forEach(AbstractSubject<? super T> consumer) {
      Object[] array = this.head;
      int capacity = this.chunkSize;

      do {
         if(array == null) {
            return false;
         }

         for(int i = 0; i < capacity; ++i) {
            Object value = array[i];
            // An empty slot marks where the filled part of the last chunk ends.
            if(value == null) {
               break;
            }

            consumer.accept((T)value);
         }

         array = (Object[])array[capacity];
      } while(array != null);

      return false;
   }

}
