/*
 * Base class for an interstitial ad that leaves loading, readiness checks and display to
 * subclasses, and manages the exit callback passed to show(). The value from getState() decides
 * when that callback runs: before display, right after display, or later when a subclass calls
 * onAdClosed or onAdFinished. show() and both hooks report to AdLoader.onInterstitialDone. The
 * static fields hold shared context, broadcast and audio state; the nested receiver stores a
 * paused audio item only while awaitingAudioPause is set.
 */
package com.mivorio.dev468896.app499952;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
  private Runnable pendingAction;

  boolean autoShowEnabled = true;

  static Context appContext;
  static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
  static AudioServiceReceiver audioReceiver;
  static AudioItem pendingAudio;
  static boolean awaitingAudioPause;

  protected abstract void load();

  protected abstract boolean isLoaded();

  protected abstract boolean canShowIn(Context context);

  protected abstract boolean canShow(Activity context);

  protected abstract int getState();

  protected abstract boolean showAd(Activity context);

  public String getPlacementId() {
    return "developer_forgot_about_this_one";
  }

  protected void onShowing(Activity context) {
    // no-op
  }

  /**
   * If showAd returns false, the callback runs at once whatever the state.
   */
  public final boolean show(Activity context, Runnable onExit) {
    pendingAction = onExit;

    // The current state decides when the exit action runs
    if (getState() == DisplayState.EXIT_BEFORE_SHOW) {
      runPendingAction();
      AdLoader.onInterstitialDone();
    }

    boolean success = showAd(context);
    if (!success || getState() == DisplayState.EXIT_AFTER_SHOW) {
      runPendingAction();
      AdLoader.onInterstitialDone();
    }

    return success;
  }

  /**
   * Clearing the callback after it runs makes later calls from show or the close and finish hooks
   * do nothing, so it runs at most once for each show.
   */
  private void runPendingAction() {
    if (pendingAction != null) {
      pendingAction.run();
      pendingAction = null;
    }
  }

  /**
   * The callback runs only for the two close states, but completion is reported in every state.
   */
  protected final void onAdClosed() {
    if (getState() == DisplayState.EXIT_ON_CLOSE
        || getState() == DisplayState.EXIT_ON_CLOSE_OR_FINISH)
      runPendingAction();
    AdLoader.onInterstitialDone();
  }

  /**
   * Only EXIT_ON_CLOSE_OR_FINISH runs the callback when playback finishes.
   */
  protected final void onAdFinished() {
    if (getState() == DisplayState.EXIT_ON_CLOSE_OR_FINISH)
      runPendingAction();
    AdLoader.onInterstitialDone();
  }

  public static class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null || !"".equals(intent.getAction()))
        return;
      String action = intent.getStringExtra("");
      // valueOf throws if the extra is missing or matches no AudioEventType constant.
      switch (AudioEvents.AudioEventType.valueOf(action)) {
        case Paused:
          // Only the first Paused event after the flag is set is stored, because the flag is
          // cleared here.
          if (awaitingAudioPause) {
            pendingAudio = intent.getParcelableExtra("");
            awaitingAudioPause = false;
          }
          break;
        default:
          break;
      }
    }
  }
}
