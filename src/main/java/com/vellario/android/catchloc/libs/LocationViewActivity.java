/*
 * Shows a target location from the launching intent and the user's own position on one map, with
 * accuracy circles, markers and the distance between them. onCreate reads the intent extras, sets
 * up the map, draws the target once, then draws the last known position of the user. It also
 * registers the message receiver and starts location updates. Each later fix arrives through
 * LocationMessageReceiver and runs setMyLocation again. onDestroy undoes the registration and the
 * updates, so the two lifecycle methods must stay paired.
 */
package com.vellario.android.catchloc.libs;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class LocationViewActivity
  extends FragmentActivity
{
  /**
   * Built with this activity so that broadcast fixes reach setMyLocation; it listens only between
   * the register call in onCreate and the unregister call in onDestroy.
   */
  private BroadcastReceiver displayReceiver = new LocationMessageReceiver(this);
  private Marker targetMarker;
  private Marker myMarker;
  private CircleOptions targetCircle;
  private CircleOptions myCircle;
  private Circle myCircleShown;
  private float accuracy = 0.0F;
  /**
   * Target coordinates from the intent; a zero in either one means there is no target, both here
   * and in setMyLocation.
   */
  private double latitude = 0.0D;
  private double longitude = 0.0D;
  private String name = "";
  private String message = "";
  private long regDate = 0L;
  
  /**
   * Both drawing methods use this map, so they may only run after onCreate has assigned it.
   */
  private static GoogleMap map = null;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    // While the device is locked, the screen uses the black theme.
    if (km.inKeyguardRestrictedInputMode()) {
      setTheme(android.R.style.Theme_Black);
    }
    try
    {
      Class.forName("android.os.AsyncTask");
    }
    catch (ClassNotFoundException e) {}
    Window window = getWindow();
    // Window features must be requested before setContentView, or Android throws.
    window.requestFeature(Window.FEATURE_NO_TITLE);
    
    // These flags let the screen appear over the lock screen and wake the display.
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    
    setContentView(CommonUtil.getResourceId(this, "layout", "catchloclibs_location_view"));
    
    IntentFilter intentFilter = new IntentFilter(Common.MESSAGE_ACTION);
    
    // Registered before updates start, so no fix broadcast in between is missed.
    registerReceiver(this.displayReceiver, intentFilter);
    
    Intent intent = getIntent();
    // Absent extras fall back to zero or null, which the checks below treat as "not given".
    this.accuracy = intent.getFloatExtra("Accuracy", 0.0F);
    this.latitude = intent.getDoubleExtra("Latitude", 0.0D);
    this.longitude = intent.getDoubleExtra("Longitude", 0.0D);
    this.name = intent.getStringExtra("Name");
    this.message = intent.getStringExtra("Message");
    this.regDate = intent.getLongExtra("RegDate", 0L);
    
    SupportMapFragment mapFrag = 
      (SupportMapFragment)getSupportFragmentManager().findFragmentById(
      CommonUtil.getResourceId(this, "id", "map_location"));
    map = mapFrag.getMap();
    
    map.setIndoorEnabled(true);
    
    LatLng seoul = new LatLng(37.565818786621094D, 126.9862289428711D);
    
    // The camera starts at a fixed point at zoom 17 until a real location moves it.
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(seoul, 17.0F));
    // Coordinates that lie exactly on the equator or the prime meridian also fail this test, so no
    // target is drawn for them.
    if ((this.latitude != 0.0D) && (this.longitude != 0.0D))
    {
      CatchLocLocation tLocation = new CatchLocLocation();
      tLocation.Accuracy = this.accuracy;
      tLocation.Latitude = this.latitude;
      tLocation.Longitude = this.longitude;
      tLocation.PoiInfo = this.name;
      setTargetLocation(tLocation);
    }
    // The message and its date are filled in only when a positive RegDate was passed.
    if (this.regDate > 0L)
    {
      TextView tv = (TextView)findViewById(CommonUtil.getResourceId(this, "id", "text_message"));
      tv.setText(this.message);
      tv = (TextView)findViewById(CommonUtil.getResourceId(this, "id", "text_message_date"));
      String tRegDate = CommonUtil.setDateToDisp(this, this.regDate, 16);
      tv.setText(tRegDate);
    }
    
    CatchLocLocation lastLocation = CatchlocLibs.getLastLocation(this);
    // The last known fix is drawn at once, so the user marker appears before the first update
    // arrives.
    setMyLocation(lastLocation);
    
    // Updates started here are stopped in onDestroy.
    CatchlocLibs.startLocationUpdate(this);
    
    TextView tv = (TextView)findViewById(CommonUtil.getResourceId(this, "id", "btn_ok"));
    tv.setClickable(true);
    FinishClickListener finishClickListener = new FinishClickListener(this);
    tv.setOnClickListener(finishClickListener);
  }
  
  /**
   * Redraws the user's position for every fix: the accuracy circle, a marker with the geocoded
   * address, the distance label and the camera. It runs from onCreate and for each broadcast.
   */
  final void setMyLocation(final CatchLocLocation location)
  {
    LatLng myLatLng = new LatLng(location.Latitude, location.Longitude);
    // No circle is drawn when Accuracy is zero or less. A value below 30 is raised to 30 on the
    // caller's object, so a 12 m fix draws a 30 m circle.
    if (location.Accuracy > 0.0F)
    {
      if (location.Accuracy < 30.0F) {
        location.Accuracy = 30.0F;
      }
      // The options object is built once and reused; later fixes change only its centre and
      // radius.
      if (this.myCircle == null)
      {
        this.myCircle = new CircleOptions();
        this.myCircle.center(myLatLng);
        this.myCircle.fillColor(Color.parseColor("#50bfe47a"));
        this.myCircle.strokeColor(Color.parseColor("#30000000"));
        this.myCircle.strokeWidth(3.0F);
        this.myCircle.radius(location.Accuracy);
      }
      else
      {
        this.myCircle.center(myLatLng);
        this.myCircle.radius(location.Accuracy);
      }
      // The circle of the previous fix is taken off before the new one is drawn.
      if (this.myCircleShown != null) {
        this.myCircleShown.remove();
      }
      this.myCircleShown = map.addCircle(this.myCircle);
    }
    String addressInfo = 
      CatchlocLibs.getGeoCodeAddress(this, 
      location.Latitude, location.Longitude);
    // The marker is created on the first call; later calls move it and replace its address
    // snippet.
    if (this.myMarker == null)
    {
      BitmapDescriptor markerIcon = CommonUtil.getMyMarker(this, 
        Auth.getMyInfo(this).ImgMarker);
      this.myMarker = map.addMarker(new MarkerOptions()
        .position(myLatLng).title(CatchlocLibs.getMemberName(this))
        .snippet(addressInfo).icon(markerIcon).draggable(false));
    }
    else
    {
      this.myMarker.setPosition(myLatLng);
      this.myMarker.setSnippet(addressInfo);
    }
    final TextView distance = (TextView)findViewById(CommonUtil.getResourceId(this, "id", 
      "location_distance"));
    // The label stays hidden unless both the target and this fix have non-zero coordinates.
    distance.setVisibility(View.GONE);
    if ((this.latitude != 0.0D) && (this.longitude != 0.0D) && 
      (location.Latitude != 0.0D) && (location.Longitude != 0.0D))
    {
      ArrayList<LatLng> list = new ArrayList();
      list.add(new LatLng(this.latitude, this.longitude));
      list.add(new LatLng(location.Latitude, location.Longitude));
      // The centre and zoom returned for the two points frame the camera below, so both locations
      // fit on screen.
      CatchLocScaledLocation scaledLocation = CommonUtil.getScaledLocation(list, 
        new LatLng(location.Latitude, location.Longitude));
      
      // distanceBetween writes the distance in metres to result[0] and the bearing to result[1].
      float[] result = new float[2];
      Location.distanceBetween(this.latitude, this.longitude, location.Latitude, 
        location.Longitude, result);
      
      float distanceMeters = result[0];
      // Kilometres are truncated, so 1999 m shows "1km". At 1000 m or less the float is printed as
      // it is, for example "Distance : 850.5m".
      if (distanceMeters > 1000.0F) {
        distance.setText("Distance : " + (int)(distanceMeters / 1000.0F) + "km");
      } else {
        distance.setText("Distance : " + distanceMeters + "m");
      }
      distance.setVisibility(View.VISIBLE);
      
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(
        new LatLng(scaledLocation.Latitude, scaledLocation.Longitude), 
        scaledLocation.Scale));
    }
    else
    {
      // Without a target, the camera centres on the user at zoom 17.
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.Latitude, 
        location.Longitude), 17.0F));
    }
  }
  
  /**
   * Draws the target with the same 30 m minimum radius and circle style as the user's own
   * position. It uses the default marker at hue 0, titled with PoiInfo, then centres the camera at
   * zoom 17. onCreate calls it once.
   */
  private void setTargetLocation(CatchLocLocation location)
  {
    LatLng targetLatLng = new LatLng(location.Latitude, location.Longitude);
    if (location.Accuracy > 0.0F)
    {
      if (location.Accuracy < 30.0F) {
        location.Accuracy = 30.0F;
      }
      if (this.targetCircle == null)
      {
        this.targetCircle = new CircleOptions();
        this.targetCircle.center(targetLatLng);
        this.targetCircle.fillColor(Color.parseColor("#50bfe47a"));
        this.targetCircle.strokeColor(Color.parseColor("#30000000"));
        this.targetCircle.strokeWidth(3.0F);
        this.targetCircle.radius(location.Accuracy);
      }
      else
      {
        this.targetCircle.center(targetLatLng);
        this.targetCircle.radius(location.Accuracy);
      }
      map.addCircle(this.targetCircle);
    }
    String addressInfo = 
      CatchlocLibs.getGeoCodeAddress(this, 
      location.Latitude, location.Longitude);
    if (this.targetMarker == null)
    {
      this.targetMarker = map.addMarker(new MarkerOptions()
        .position(targetLatLng).title(location.PoiInfo)
        .snippet(addressInfo)
        .icon(BitmapDescriptorFactory.defaultMarker(0.0F))
        .draggable(false));
    }
    else
    {
      this.targetMarker.setPosition(targetLatLng);
      this.targetMarker.setSnippet(addressInfo);
    }
    // The info window is opened so the title and address show without a tap.
    this.targetMarker.showInfoWindow();
    
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 17.0F));
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.displayReceiver != null) {
      // This matches the registerReceiver call in onCreate.
      unregisterReceiver(this.displayReceiver);
    }
    CatchlocLibs.stopLocationUpdate(this);
  }
}
