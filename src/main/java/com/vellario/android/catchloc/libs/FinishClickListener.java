/*
 * Closes the map screen when its OK button is tapped, by finishing the activity it was given.
 */
package com.vellario.android.catchloc.libs;

import android.view.View;

class FinishClickListener
  implements View.OnClickListener
{
  private LocationViewActivity activity;
  
  FinishClickListener(LocationViewActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View v)
  {
    this.activity.finish();
  }
}
