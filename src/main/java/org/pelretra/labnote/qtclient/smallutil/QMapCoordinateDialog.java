/*
 * Modal dialog that shows an HTML map page, read from a classpath resource, in a web view and lets
 * the user place a marker, with latitude and longitude fields plus a Set button beside it. Java
 * reaches the page only by evaluating JavaScript strings that call functions and a map object
 * defined by that page. The coord field holds the coordinate being edited: the constructor and Set
 * push it to the map and the fields, while OK reads the marker position back from the page
 * instead. runDialog blocks and returns that coordinate, or null if the dialog was closed any
 * other way.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QDoubleValidator;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.webkit.QWebSettings;
import com.trolltech.qt.webkit.QWebView;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog to input a geographic coordinate, picked on a Google Maps page.
 */
public class QMapCoordinateDialog extends QDialog{

	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private QPushButton bSet=new QPushButton(tr("Set"));
	private QWebView view=new QWebView();
	private QLineEdit tfLatitude=new QLineEdit("0");
	private QLineEdit tfLongitude=new QLineEdit("0");
	
	private LimsAttributeValueMapcoord wasOK=null; //coordinate chosen with OK, null if canceled
	
	/**
	 * Coordinate last pushed to the map; may be null, in which case the map is left unpositioned
	 * until Set is pressed.
	 */
	LimsAttributeValueMapcoord coord;
	
	public QMapCoordinateDialog(LimsAttributeValueMapcoord c){
		coord=c;
		tfLatitude.setValidator(new QDoubleValidator());
		tfLongitude.setValidator(new QDoubleValidator());
		
		// Set is the default button, so pressing Enter in a field moves the marker instead of
		// closing the dialog.
		bSet.setDefault(true);
		bOK.clicked.connect(this, "actionOK()");
		bSet.clicked.connect(this, "actionMarkerFromFields()");
		bCancel.clicked.connect(this, "close()");
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(tfLatitude);
		blayout.addWidget(tfLongitude);
		blayout.addWidget(bSet);
		blayout.addWidget(bCancel);
		blayout.addWidget(bOK);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addWidget(view);
		vlayout.addLayout(blayout);
		
		setLayout(vlayout);
		setModal(true);
		QtLabstoryResource.setWindowIcon(this);

		//load map
		
		try{
			// Plugins are enabled before the page is loaded so the setting applies to it.
			view.settings().setAttribute(QWebSettings.WebAttribute.PluginsEnabled, true);
			// The name is resolved relative to this class's package on the classpath.
			InputStream is=QMapCoordinateDialog.class.getResourceAsStream("google_maps.html");
			String html=LabnoteUtil.readStreamToString(is);
			is.close();
			view.setHtml(html);
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			// On a read error the message is shown in the view in place of the map.
			view.setHtml(e.getMessage());
		} 
		
		if(coord!=null){
			// The initial coordinate is centred directly (pan=false) at zoom level 10; Set later
			// pans with animation instead.
			setZoom(10);
			actionUpdateMarker(false);
		}
		
		setWindowTitle(tr("Pick location"));
		show();
	}
	
    public void setMarker(BigDecimal latitude, BigDecimal longitude, String caption){
    	// The BigDecimal values are inserted through their toString form as JavaScript number
    	// literals.
    	String script="setMarker(new google.maps.LatLng("+latitude+", "+longitude+"));";
    	System.out.println(script);
    	view.page().currentFrame().documentElement().evaluateJavaScript(script);
    }
    
    public void showCoordinate(BigDecimal latitude, BigDecimal longitude, boolean pan){
    	System.out.println("Show coord: "+latitude+","+longitude);
    	if(pan){
    		String s="map.panTo(new google.maps.LatLng("+latitude+", "+longitude+"));";
        	view.page().currentFrame().documentElement().evaluateJavaScript(s);
    	}else{
    		String s="map.setCenterTo(new google.maps.LatLng("+latitude+", "+longitude+"));";
        	view.page().currentFrame().documentElement().evaluateJavaScript(s);
    	}
    	
    }
    public void setZoom(double zoom){
    	view.page().currentFrame().documentElement().evaluateJavaScript("map.setZoom("+zoom+");");
    }


	/**
	 * The user clicked OK - remember the marker coordinate
	 */
	public void actionOK(){
		wasOK=getCoordinateFromMap();
		close();
	}

	
	
	public void actionUpdateMarker(){
		actionUpdateMarker(true);
	}
	/**
	 * The fields are refilled from coord after the map is updated, so they show the same values
	 * the map received.
	 */
	public void actionUpdateMarker(boolean pan){
		showCoordinate(coord.getLatitudeDecimal(), coord.getLongitudeDecimal(), pan);
		setMarker(coord.getLatitudeDecimal(), coord.getLongitudeDecimal(), "");
		tfLatitude.setText(""+coord.getLatitudeDecimal());
		tfLongitude.setText(""+coord.getLongitudeDecimal());
	}
	

	public void actionMarkerFromFields(){
		// QDoubleValidator still lets intermediate text such as an empty field or a lone "-"
		// through, and new BigDecimal throws NumberFormatException on such text.
		coord=getCoordinateFromTextfield();
		actionUpdateMarker();
	}
    
	
	
	/**
	 * The user edits a coordinate.
	 * @return The new coordinate or null if canceled
	 */
	public static LimsAttributeValueMapcoord runDialog(LimsAttributeValueMapcoord c){
		QMapCoordinateDialog w=new QMapCoordinateDialog(c);
		w.exec();
		// Non-null only when OK was clicked; any other close leaves it null.
		return w.wasOK;
	}
	
	
    /**
     * Get the coordinate of the marker on the map.
     */
	private LimsAttributeValueMapcoord getCoordinateFromMap(){
    	Object latitudeValue=view.page().currentFrame().documentElement().evaluateJavaScript("getMarkerLatitude()");
    	Object longitudeValue=view.page().currentFrame().documentElement().evaluateJavaScript("getMarkerLongitude()");
    	// The page returns JavaScript numbers, which arrive as a Number; going through the
    	// double's string form gives a short decimal, so 52.5 becomes exactly 52.5 rather than a
    	// long binary expansion.
    	return new LimsAttributeValueMapcoord(new BigDecimal(""+((Number)latitudeValue).doubleValue()),
    						new BigDecimal(""+((Number)longitudeValue).doubleValue()));
	}
	
	private LimsAttributeValueMapcoord getCoordinateFromTextfield(){
		String latitudeText=tfLatitude.text();
		String longitudeText=tfLongitude.text();
		BigDecimal slat=new BigDecimal(latitudeText);
		BigDecimal slong=new BigDecimal(longitudeText);
		return new LimsAttributeValueMapcoord(slat, slong);
	}
}
