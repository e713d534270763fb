/*
 * Runs its launch test through JUnit, prints failure traces and exits 0 only on success; the test
 * opens the package's launcher activity and prints its view, glues and engine calls.
 */
package engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorralio.mynhl2k17.LifeCycleEvents;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command. Does the phone's part under Robolectric, with the engine stand-in: finds the
 * activity that answers MAIN/LAUNCHER in this package, launches it as the launcher does, and
 * prints what came up and what the engine received.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

  public static void main(String[] args) {
    Result result = new JUnitCore().run(Launcher.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    System.out.println("launcher: " + intent);
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();

    LifeCycleEvents game = LifeCycleEvents.getGameInstance();
    System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
    System.out.println("game instance: " + (game == activity));
    System.out.println("view: " + game.getCurrentView() + " shown: " + (game.getCurrentView().getParent() != null));
    System.out.println("purchase glue: " + game.mPurchaseGlue);
    System.out.println("analytics glue: " + game.mMixPanelGlue);
    System.out.println("ad glue: " + game.mAdColonyGlue);
    System.out.println("engine received: " + NativeEngine.calls);
  }
}
