/*
 * Wraps a native verifier behind a handle and forwards each query and setting through the JNI
 * bridge, passing the handle and this object. A verifier is built from a user model, judges
 * whether a signature is authentic, and exposes extra-signature flags and a strictness level. The
 * native object is freed at most once, by delete or finalization.
 */
package com.samsung.recognitionengine;

public class Verifier {
  /**
   * When true, delete frees the native object; it is cleared before the native call so a repeat
   * call cannot free it twice.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected Verifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Verifier obj) {
    // A null wrapper maps to a zero handle.
    return obj == null ? 0 : obj.swigCPtr;
  }

  public Verifier(UserModel userModel) {
    this(RecognitionEngineJNI.new_Verifier(UserModel.getCPtr(userModel), userModel), true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Verifier(swigCPtr);
      }
      // Zeroed even when not owned, so later delete calls do nothing.
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public UserModel getModel() {
    // The returned model is marked as owning its handle, so its own delete frees it.
    return new UserModel(RecognitionEngineJNI.Verifier_getModel(swigCPtr, this), true);
  }

  public StrictnessLevel getStrictnessLevel() {
    return StrictnessLevel.swigToEnum(RecognitionEngineJNI.Verifier_getStrictnessLevel(swigCPtr, this));
  }

  public boolean isAddExtraSignatures() {
    return RecognitionEngineJNI.Verifier_isAddExtraSignatures(swigCPtr, this);
  }

  public boolean isAddExtraSignaturesToFullModel() {
    return RecognitionEngineJNI.Verifier_isAddExtraSignaturesToFullModel(swigCPtr, this);
  }

  public boolean isAuthentic(Signature signature) {
    return RecognitionEngineJNI.Verifier_isAuthentic(swigCPtr, this, Signature.getCPtr(signature), signature);
  }

  public boolean isModelChanged() {
    return RecognitionEngineJNI.Verifier_isModelChanged(swigCPtr, this);
  }

  public void setAddExtraSignatures(boolean addExtraSignatures) {
    RecognitionEngineJNI.Verifier_setAddExtraSignatures(swigCPtr, this, addExtraSignatures);
  }

  public void setAddExtraSignaturesToFullModel(boolean addExtraSignaturesToFullModel) {
    RecognitionEngineJNI.Verifier_setAddExtraSignaturesToFullModel(swigCPtr, this, addExtraSignaturesToFullModel);
  }

  public void setStrictnessLevel(StrictnessLevel value) {
    // A null level throws NullPointerException here.
    RecognitionEngineJNI.Verifier_setStrictnessLevel(swigCPtr, this, value.swigValue());
  }

}
