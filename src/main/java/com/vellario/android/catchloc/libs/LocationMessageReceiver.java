/*
 * Relays location broadcasts to the map screen: only intents whose "Action" extra is
 * "MSG_LOCATION" and whose extras convert to a location reach setMyLocation, and every other
 * broadcast is dropped silently.
 */
package com.vellario.android.catchloc.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class LocationMessageReceiver
  extends BroadcastReceiver
{
  private LocationViewActivity activity;
  
  LocationMessageReceiver(LocationViewActivity activity)
  {
    this.activity = activity;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    Bundle extras = intent.getExtras();
    String action = intent.getExtras().getString("Action");
    // A broadcast without an Action extra carries nothing to act on, so it ends here.
    if (action == null) {
      return;
    }
    if (action.equals("MSG_LOCATION"))
    {
      CatchLocLocation location = CatchlocLibs.getCatchLocLocation(extras);
      if (location == null) {
        return;
      }
      this.activity.setMyLocation(location);
    }
  }
}
