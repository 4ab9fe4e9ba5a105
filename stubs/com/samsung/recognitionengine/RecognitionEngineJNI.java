// Stands in for Samsung's native recognition engine: a plain-Java table of handles and a
// simple point-sequence comparison in place of the real signature verifier.
package com.samsung.recognitionengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Unlike SWIG's JNI classes, whose methods are native, these run in plain Java, so no native
 * library has to be loaded.
 */
public class RecognitionEngineJNI {
  /** Points compared after resampling. */
  static final int SAMPLES = 32;

  private static final Map<Long, Object> TABLE = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT = new AtomicLong(1);

  /** A verifier's state: its own copy of the model's signatures, the level and the flags. */
  private static final class VerifierData {
    final List<List<float[]>> model;
    int level = StrictnessLevel.MEDIUM.swigValue();
    boolean addExtra, addExtraToFull, changed;

    VerifierData(List<List<float[]>> model) {
      this.model = model;
    }
  }

  static long register(Object o) {
    long handle = NEXT.getAndIncrement();
    TABLE.put(handle, o);
    return handle;
  }

  static void remove(long handle) {
    TABLE.remove(handle);
  }

  @SuppressWarnings("unchecked")
  private static <T> T get(long handle) {
    if (handle == 0) throw new NullPointerException("null handle");
    Object o = TABLE.get(handle);
    if (o == null) throw new IllegalStateException("no object under handle " + handle);
    return (T) o;
  }

  private static List<List<float[]>> copyModel(List<List<float[]>> model) {
    List<List<float[]>> copy = new ArrayList<>();
    for (List<float[]> s : model) copy.add(new ArrayList<>(s));
    return copy;
  }

  // Signature and UserModel, called by their wrappers.

  static long new_Signature() {
    return register(new ArrayList<float[]>());
  }

  static void Signature_add(long sig, float x, float y) {
    RecognitionEngineJNI.<List<float[]>>get(sig).add(new float[] {x, y});
  }

  static long new_UserModel() {
    return register(new ArrayList<List<float[]>>());
  }

  static void UserModel_add(long model, long sig) {
    // The model keeps a snapshot; later points added to the signature do not change it.
    RecognitionEngineJNI.<List<List<float[]>>>get(model)
        .add(new ArrayList<>(RecognitionEngineJNI.<List<float[]>>get(sig)));
  }

  static int UserModel_size(long model) {
    return RecognitionEngineJNI.<List<List<float[]>>>get(model).size();
  }

  // Verifier.

  public static long new_Verifier(long model, UserModel modelRef) {
    return register(new VerifierData(copyModel(get(model))));
  }

  public static void delete_Verifier(long verifier) {
    remove(verifier);
  }

  /** A fresh copy of the verifier's model under a new handle, owned by the caller. */
  public static long Verifier_getModel(long verifier, Verifier ref) {
    VerifierData v = get(verifier);
    synchronized (v) {
      return register(copyModel(v.model));
    }
  }

  public static int Verifier_getStrictnessLevel(long verifier, Verifier ref) {
    return RecognitionEngineJNI.<VerifierData>get(verifier).level;
  }

  public static void Verifier_setStrictnessLevel(long verifier, Verifier ref, int level) {
    StrictnessLevel.swigToEnum(level); // rejects unknown levels
    RecognitionEngineJNI.<VerifierData>get(verifier).level = level;
  }

  public static boolean Verifier_isAddExtraSignatures(long verifier, Verifier ref) {
    return RecognitionEngineJNI.<VerifierData>get(verifier).addExtra;
  }

  public static void Verifier_setAddExtraSignatures(long verifier, Verifier ref, boolean on) {
    RecognitionEngineJNI.<VerifierData>get(verifier).addExtra = on;
  }

  public static boolean Verifier_isAddExtraSignaturesToFullModel(long verifier, Verifier ref) {
    return RecognitionEngineJNI.<VerifierData>get(verifier).addExtraToFull;
  }

  public static void Verifier_setAddExtraSignaturesToFullModel(long verifier, Verifier ref, boolean on) {
    RecognitionEngineJNI.<VerifierData>get(verifier).addExtraToFull = on;
  }

  public static boolean Verifier_isModelChanged(long verifier, Verifier ref) {
    return RecognitionEngineJNI.<VerifierData>get(verifier).changed;
  }

  /**
   * Authentic when the signature, scaled to its bounding box and resampled, lies within the
   * level's mean-distance tolerance of some model signature. An authentic signature joins the
   * model when addExtraSignatures is set.
   */
  public static boolean Verifier_isAuthentic(long verifier, Verifier ref, long sig, Signature sigRef) {
    VerifierData v = get(verifier);
    List<float[]> points = new ArrayList<>(RecognitionEngineJNI.<List<float[]>>get(sig));
    float[][] probe = normalize(points);
    if (probe == null) return false;
    double tolerance = StrictnessLevel.swigToEnum(v.level).tolerance();
    synchronized (v) {
      for (List<float[]> enrolled : v.model) {
        float[][] ref2 = normalize(enrolled);
        if (ref2 != null && meanDistance(probe, ref2) < tolerance) {
          if (v.addExtra) {
            v.model.add(points);
            v.changed = true;
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Moves the points to their bounding box's corner, scales by its longer side (keeping the
   * aspect), then resamples to SAMPLES points by linear interpolation along the index. Null
   * for an empty sequence.
   */
  private static float[][] normalize(List<float[]> pts) {
    int n = pts.size();
    if (n == 0) return null;
    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
    for (float[] p : pts) {
      minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]);
      minY = Math.min(minY, p[1]); maxY = Math.max(maxY, p[1]);
    }
    float size = Math.max(maxX - minX, maxY - minY);
    if (size == 0) size = 1;
    float[][] out = new float[SAMPLES][2];
    for (int i = 0; i < SAMPLES; i++) {
      float t = (float) i * (n - 1) / (SAMPLES - 1);
      int a = (int) Math.floor(t), b = Math.min(a + 1, n - 1);
      float f = t - a;
      float[] pa = pts.get(a), pb = pts.get(b);
      out[i][0] = ((pa[0] + (pb[0] - pa[0]) * f) - minX) / size;
      out[i][1] = ((pa[1] + (pb[1] - pa[1]) * f) - minY) / size;
    }
    return out;
  }

  private static double meanDistance(float[][] a, float[][] b) {
    double sum = 0;
    for (int i = 0; i < SAMPLES; i++) sum += Math.hypot(a[i][0] - b[i][0], a[i][1] - b[i][1]);
    return sum / SAMPLES;
  }
}
