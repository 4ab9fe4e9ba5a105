// Stands in for Samsung's recognition engine: a signature is a sequence of points kept in the
// stand-in's handle table.
package com.samsung.recognitionengine;

/**
 * Unlike SWIG proxies, no finalizer calls delete, so entries stay tabled until delete.
 */
public class Signature {
  private long swigCPtr;

  /** An empty signature, registered in the engine's table. */
  public Signature() {
    swigCPtr = RecognitionEngineJNI.new_Signature();
  }

  protected static long getCPtr(Signature obj) {
    return obj == null ? 0 : obj.swigCPtr;
  }

  /** Appends a point. */
  public void add(float x, float y) {
    RecognitionEngineJNI.Signature_add(swigCPtr, x, y);
  }

  /** Frees the table entry; repeat calls do nothing. */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      RecognitionEngineJNI.remove(swigCPtr);
      swigCPtr = 0;
    }
  }
}
