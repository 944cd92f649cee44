/*
 * Lets the user choose a map coordinate and returns it as a LimsAttributeValueMapcoord inside a
 * TypeActivityData. The point can come from the value passed in, a long press on the map, typed
 * latitude and longitude, or the device's last known location once the LocationClient connects.
 * Each of these routes ends in updatePoint(LatLng), which keeps latLng, the two text fields and
 * the single red marker in step. The location client connects in onStart and disconnects in
 * onStop. A missing extra is allowed and leaves the map without a point.
 */
package org.pelretra.labnote.android.smallutil;

import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;

import org.pelretra.labnote.android.R;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;

public class MapPositionActivity extends FragmentActivity  implements 
	  GooglePlayServicesClient.ConnectionCallbacks,
	  GooglePlayServicesClient.OnConnectionFailedListener, 
	  GoogleMap.OnMapLongClickListener
{
	private GoogleMap googleMap;
  private LocationClient mLocationClient;

	private EditText tfLatitude;
	private EditText tfLongitude;

	/**
	 * The one marker on the map; updatePoint removes it before adding the next, so there is never
	 * more than one.
	 */
	private Marker marker;
	
	private Button bOk;
  
  /**
   * Request code passed along when Play services starts its resolution activity.
   */
  private int CONNECTION_FAILURE_RESOLUTION_REQUEST = 666;

	/**
	 * Last point set; null until one is, which makes getPosition return null and OK do nothing.
	 */
	private LatLng latLng;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
  	super.onCreate(savedInstanceState);
  	setContentView(R.layout.util_mapposition);

  	googleMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mappos_map)).getMap();
 
  	googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
  	googleMap.getUiSettings().setCompassEnabled(true);
  	googleMap.getUiSettings().setZoomControlsEnabled(true);
  	// The activity itself receives long presses through onMapLongClick.
  	googleMap.setOnMapLongClickListener(this);

  	tfLongitude = (EditText)findViewById(R.id.mappos_longitude);
  	tfLatitude = (EditText)findViewById(R.id.mappos_latitude);

  	bOk = (Button)findViewById(R.id.mappos_count1);
  	
  	//Listeners for the possibility to set value by hand
  	OnEditorActionListener listenerTF=new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		  {
				// Both fields are parsed on every editor action; while either is blank or not a
				// number the point stays where it is.
				try {
					// LatLng takes latitude first, so the fields are read in that order.
					updatePoint(new LatLng(Double.parseDouble(tfLatitude.getText().toString()),Double.parseDouble(tfLongitude.getText().toString())));
				} catch(NumberFormatException e) {
				}
  			// Returning true marks the editor action as handled, whether or not parsing succeeded.
  			return true;
  		}
  	};
  	tfLatitude.setOnEditorActionListener(listenerTF);
  	tfLongitude.setOnEditorActionListener(listenerTF);
  	
  	//Listener for OK button
  	bOk.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
        LimsAttributeValueMapcoord value=getPosition();
        // Nothing is returned until a point has been set and both fields hold numbers, so OK
        // does nothing before then.
        if(value!=null)
        {
          // A new container is built for the result rather than reusing the one that was passed
          // in.
          TypeActivityData data=new TypeActivityData();
          data.typedata=value;
          
          Intent i=new Intent();
          i.putExtra(TypeActivityData.intentName, data);
          setResult(RESULT_OK, i);
          finish();
        }
			}
		});

  	// The activity serves as the context, the connection callbacks and the failure listener.
  	mLocationClient = new LocationClient(this, this, this);

  	
    // Saved state is checked before the intent extra; if neither yields a container, no point is
    // set.
    TypeActivityData setting=null;
    if (savedInstanceState != null)
    {
    	setting = (TypeActivityData)savedInstanceState.getSerializable(TypeActivityData.intentName);
    } 
    else 
		{
    	Bundle extras = this.getIntent().getExtras();
    	if (extras != null) 
    	{
    		setting = (TypeActivityData) extras.getSerializable(TypeActivityData.intentName);
    	}
		}
    if(setting!=null)
    {
    	// typedata must be a LimsAttributeValueMapcoord for this cast; a null typedata reaches
    	// updatePoint, which ignores it.
    	updatePoint((LimsAttributeValueMapcoord)setting.typedata);
    }
  }
  
  
  /**
   * Reads the text fields rather than latLng, so typed but unconfirmed edits are used. Degrees are
   * scaled by 1,000,000 and truncated, for example 59.8586 becomes 59858600. A blank or
   * non-numeric field gives null, as no point does.
   */
  private LimsAttributeValueMapcoord getPosition()
  {
  	try {
  	// Parsing the text with BigDecimal avoids double rounding; longValue truncates toward zero, so
  	// -12.3456789 becomes -12345678.
  	return latLng!=null?new LimsAttributeValueMapcoord
  	  (
  		new BigDecimal(tfLatitude.getText().toString()).multiply(new BigDecimal(1000000)).longValue(),
  		new BigDecimal(tfLongitude.getText().toString()).multiply(new BigDecimal(1000000)).longValue()
  		):null;
  	} catch(NumberFormatException e) {
  		return null;
  	}
  }
  
  
  private void updatePoint(LimsAttributeValueMapcoord value)
  {
  	// Converts the stored coordinate through its decimal latitude and longitude getters; a null
  	// value leaves everything unchanged.
  	if(value!=null)
    	updatePoint(new LatLng(
    			value.getLatitudeDecimal().doubleValue(),
    			value.getLongitudeDecimal().doubleValue()));
  }
  
  private void updatePoint(LatLng point)
  {
  	if(marker!=null)
  		marker.remove();
  	latLng = point;
  	
  	
  	// The fields are rewritten from the point, so typed text takes Double's own form, for example
  	// "59.80" becomes "59.8".
  	tfLatitude.setText(""+latLng.latitude);
  	tfLongitude.setText(""+latLng.longitude);
  	
    marker = googleMap.addMarker(new MarkerOptions().position(point).title("You are here").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
  }

	@Override
	public void onMapLongClick(LatLng point) 
	{
		updatePoint(point);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
    if (connectionResult.hasResolution()) 
    {
      try 
      {
        // Start an Activity that tries to resolve the error
    		connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
      } 
      catch (IntentSender.SendIntentException e) 
      {
        // A failed attempt to start the resolution is only logged; the user sees no message.
        e.printStackTrace();
      }
    } 
    else
    {
      Toast.makeText(this, "Error getting position. Set manually",Toast.LENGTH_LONG).show();
    }
	}

	@Override
	public void onConnected(Bundle b) 
	{
		// getLastLocation may return null when no fix is known; the current point then stays.
		Location mCurrentLocation = mLocationClient.getLastLocation();
		if(mCurrentLocation!=null)
		{
    	// Because connect runs in every onStart, each connection replaces whatever point was set,
    	// including one passed in or chosen by hand.
    	latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()); 
    	updatePoint(latLng);
    	// Jumps straight to the point at zoom 10, then animates to the same zoom over 2000 ms with
    	// no completion callback.
    	googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10)); 
    	googleMap.animateCamera( CameraUpdateFactory.zoomTo( 10 ) , 2000 , null );
		}
	}

	@Override
	public void onDisconnected()
	{
		Toast.makeText(this, "Disconnected. Please re-connect.",Toast.LENGTH_SHORT).show();
	}
	
  @Override
  protected void onStart() 
  {
      super.onStart();
      mLocationClient.connect();
  }
  
  @Override
  protected void onStop() 
  {
      // Disconnects before super.onStop, the reverse of the order in onStart.
      mLocationClient.disconnect();
      super.onStop();
  }

}
