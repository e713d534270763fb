package engine;

import com.dorralio.mynhl2k17.CDAndroidNativeCalls;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the game's native engine (libmynhl2k17), which is not rebuilt here. Robolectric
 * runs it in place of the native methods of CDAndroidNativeCalls. It records every call with its
 * arguments, in order, and prints it; it keeps the running HTTP task of each userPtr, so that its
 * side of a cancel can hand it back to cancelHTTPProcess; it holds no Play public key.
 */
@Implements(CDAndroidNativeCalls.class)
public class NativeEngine {

  /** One call the Java side made into the engine. */
  public static final class Call {
    public final String name;
    public final Object[] args;

    Call(String name, Object[] args) {
      this.name = name;
      this.args = args;
    }

    @Override
    public String toString() {
      StringBuilder text = new StringBuilder(name).append('(');
      for (int i = 0; i < args.length; i++) {
        Object arg = args[i];
        text.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : arg);
      }
      return text.append(')').toString();
    }
  }

  public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
  private static final Map<Long, Object> httpProcesses = new ConcurrentHashMap<Long, Object>();

  /** The arguments of each recorded call of that name, in order. */
  public static List<Object[]> received(String name) {
    List<Object[]> found = new ArrayList<Object[]>();
    synchronized (calls) {
      for (Call call : calls) {
        if (call.name.equals(name)) {
          found.add(call.args);
        }
      }
    }
    return found;
  }

  /** The GET task registered for userPtr, or null. */
  public static Object httpProcess(long userPtr) {
    return httpProcesses.get(userPtr);
  }

  @Resetter
  public static void reset() {
    calls.clear();
    httpProcesses.clear();
  }

  private static void record(String name, Object... args) {
    Call call = new Call(name, args);
    calls.add(call);
    System.out.println("engine <- " + call);
  }

  @Implementation
  protected static void deliverBoolean(int code, boolean value) {
    record("deliverBoolean", code, value);
  }

  @Implementation
  protected static void deliverLong(int code, long value) {
    record("deliverLong", code, value);
  }

  @Implementation
  protected static void deliverString(int code, String value) {
    record("deliverString", code, value);
  }

  @Implementation
  protected static void deliverObject(int code, Object value) {
    record("deliverObject", code, value);
  }

  @Implementation
  protected static void deliverBundle(int code, Bundle value) {
    record("deliverBundle", code, value);
  }

  @Implementation
  protected static void deliverHTTPResults(long userPtr, byte[] data, int responseCode, String responseMessage, String responseHeaders, String contentType) {
    record("deliverHTTPResults", userPtr, data, responseCode, responseMessage, responseHeaders, contentType);
  }

  @Implementation
  protected static void setHTTPProcessInstance(long userPtr, Object process) {
    if (process == null) {
      httpProcesses.remove(userPtr);
    } else {
      httpProcesses.put(userPtr, process);
    }
    record("setHTTPProcessInstance", userPtr, process);
  }

  @Implementation
  protected static void deliverPurchaseResponse(int response, String transactionID, String sku, String receipt) {
    record("deliverPurchaseResponse", response, transactionID, sku, receipt);
  }

  @Implementation
  protected static void deliverPurchaseItemDescription(String description, String store, String price, String sku, String productID, String title, long priceMicros, String currencyCode) {
    record("deliverPurchaseItemDescription", description, store, price, sku, productID, title, priceMicros, currencyCode);
  }

  @Implementation
  protected static void deliverConsumptionResponse(int response, String transactionID, String sku, Object purchase, boolean prePurchaseConsumption, int consumeID) {
    record("deliverConsumptionResponse", response, transactionID, sku, purchase, prePurchaseConsumption, consumeID);
  }

  @Implementation
  protected static void onSensorChanged(int sensorType, long timestamp, float x, float y, float z, int rotation) {
    record("onSensorChanged", sensorType, timestamp, x, y, z, rotation);
  }

  @Implementation
  protected static String returnGooglePlayPublicKey() {
    record("returnGooglePlayPublicKey");
    return "";
  }
}
