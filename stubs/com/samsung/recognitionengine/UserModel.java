// Stands in for Samsung's recognition engine: a user model is the list of enrolled signatures,
// kept in the stand-in's handle table.
package com.samsung.recognitionengine;

/**
 * Unlike SWIG proxies, no finalizer calls delete, so an owned entry stays in the table until
 * delete is called.
 */
public class UserModel {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected UserModel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /** An empty model, registered in the engine's table and owned by this wrapper. */
  public UserModel() {
    this(RecognitionEngineJNI.new_UserModel(), true);
  }

  protected static long getCPtr(UserModel obj) {
    return obj == null ? 0 : obj.swigCPtr;
  }

  /** Enrolls a snapshot of the signature's points. */
  public void add(Signature signature) {
    RecognitionEngineJNI.UserModel_add(swigCPtr, Signature.getCPtr(signature));
  }

  /** The number of enrolled signatures. */
  public int size() {
    return RecognitionEngineJNI.UserModel_size(swigCPtr);
  }

  /** Frees the table entry when owned; repeat calls do nothing. */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.remove(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
