package app.model;

import logging.Logger;
import app.geo.GeoPoint;
import app.io.UrlCodec;
import app.geo.Geometry;
import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.map.AreaData;
import app.map.LocationCodec;
import app.map.PathData;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.text.Image;
import app.ui4.UiHelper;
import html.TextUtil;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Location class.
 */
public class Route extends RouteElement implements LocationInfo {

	protected Route( Geometry geometry, String name ) {
		this.geometry = geometry;
		this.name = name;
		this.proto = null;
		this.travelMode = 0;
		this.priority = 7;
	}

	public Route( Geometry location, String name, byte travelMode ) {
		this( location, name, null, null, null, travelMode );
	}

	public Route( Geometry location, String name, String label, String label2, String location2,
      byte travelMode ) {
		this( location, name, label, label2, location2, travelMode, null, null, null, new ParamTable[ 0 ] );
	}

	protected Route( Geometry location, String name, String label, String label2, String location2,
      byte travelMode, String note, String title4, 
      String subtitle, ParamTable[] additionalFields ) {

		this.proto = new ProtoMessage(DescriptorRegistry.layerDescriptor);
		this.name = nullToEmpty( name );
		proto.setString( 2, this.name);

		setGeometry( location );
		
		proto.addString( 4, nullToEmpty( label ));
		proto.addString( 4, nullToEmpty( label2 ));
		proto.setString( 11, nullToEmpty( location2 ));
		if( !TextUtil.isEmpty( note )) {
			ProtoMessage m = new ProtoMessage(null);
			m.setString( 19, note );
			proto.addMessage(18, m );
		}

		if( !TextUtil.isEmpty( title4 )) {
			proto.setString(23, title4);
		}
		if( !TextUtil.isEmpty( subtitle )) {
			proto.setString( 24, subtitle);
		}
		
		// Map the item kind to the priority stored in the proto
		switch( travelMode ) {
    case 1:
      this.priority = 0;
      break;
    case 2:
      this.priority = 4;
      break;
    case 10:
      this.priority = 1;
      break;
    case 11:
      this.priority = 2;
      break;
    case 12:
      this.priority = 3;
      break;
    case 14:
      this.priority = 6;
      break;
    case 15:
      this.priority = 0;
      proto.setBool( 123, true );
      break;
    default:
      this.priority = 0;
      break;
		}
		proto.setInt( 1, priority );
		proto.setBool( 22, travelMode != 0 );
		
		for( int i = 0; i < additionalFields.length; i++ ) {
			proto.addMessage( 12, additionalFields[ i ].toMessage() );
		}
		this.travelMode = travelMode;
	}

	protected Route( ProtoMessage p ) {
		this.proto = p;

		geometry = geometryFromProto( p.getMessage( 3 ));
		name = TagIo.getString( p, 2 );
		priority = p.getInt( 1 );
		label4 = TagIo.getStringOrNull( p, 144 );
		parseAlternates( TagIo.getChild( p, 141) );

		if( !p.getBool(22) ) {
			travelMode = 0;
		} else {
			// Derive the item kind back from the stored priority
			switch( priority ) {
      case 0:
        if( isMarked( p ))
          travelMode = 15;
        else
          travelMode = 1;
        break;
      case 1:
        travelMode = 10;
        break;
      case 2:
      case 5:
        travelMode = 11;
        break;
      case 3:
        travelMode = 12;
        break;
      case 4:
        travelMode = 2;
        break;
      case 6:
        travelMode = 14;
        break;
      default:
        travelMode = 1;
        break;
			}
		}
		if( travelMode != 14 )
			parseCache();
		
	}

	public static ProtoMessage geometryToProto( Geometry location ) {
		if( location == null )
			return null;
		ProtoMessage geo = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
		try {

			switch( location.getType() ) {
      case 1:
        geo.setInt( 1, 1 );
        geo.setMessage( 2, LocationCodec.encodeCoords( (GeoPoint) location) );
        break;
      case 2:
        geo.setInt( 1, 2 );
        geo.setMessage( 3, ((PathData) location ).toProto() );
        break;
      case 3:
        geo.setInt( 1, 3 );
        geo.setMessage( 7, ((AreaData) location ).toProto() );
        break;
      case 4:
        geo.setInt( 1, 4 );
        geo.setMessage( 13, LocationCodec.encodePoint((GeoPoint) location ));

			}
		} catch( IOException ioe ) {
			Logger.log( "PROTO", ioe );
		}
		return geo;
	}

	public static Route fromPoint( GeoPoint loc, String label  ) {
		return new Route( loc, label, (byte) 6 );
	}

	public static Route fromProto( ProtoMessage p ) {
		return new Route( p );
	}

	public static Route read( DataInput in, short version ) throws IOException {
		Route marker = null;

		if( version == 1025 ) {
			marker = RouteReader.readLegacyRoute( in );
		} else if( version == 1026 ) {
			marker = RouteReader.readRoute(in);
		} else {
			ProtoMessage m = new ProtoMessage(DescriptorRegistry.layerDescriptor);
			int size = in.readInt();
			m.readFrom( (InputStream) in, size );
			marker = Route.fromProto( m );
		}
		return marker;
	}

	private int getLevel() {
		return (int) TagIo.getNestedLong( proto, 110, 125 );
	}

	private ProtoMessage getExtraInfo() {
		ProtoMessage info;
		if( proto != null && proto.has( 90 ) )
			info = proto.getMessage( 90 );
		else
			info = null;
		return info != null ? info.has( 94 ) ? info.getMessage( 94 ) : null : null;
	}

	/** The extra section (tag 90) of the placemark, or null when it has none. */
	public ProtoMessage getExtras() {
		return proto != null && proto.has( 90 ) ? proto.getMessage( 90 ) : null;
	}

	private ProtoMessage getOrCreateExtraSection() {
		if( proto == null )
			return null;
		if( !proto.has( 90 ) ) {
			ProtoMessage section = new ProtoMessage(null);
			proto.setMessage( 90, section );
		}
		return proto.getMessage( 90 );
	}

	private ProtoMessage getOrCreateExtra() {
		ProtoMessage section = getOrCreateExtraSection();
		if( section == null )
			return null;
		if( !section.has( 94 ) )
			section.setMessage( 94, new ProtoMessage(null) );
		return section.getMessage( 94 );
	}

	public static Geometry geometryFromProto( ProtoMessage geo ) {
		if( geo == null )
			return null;

		Geometry location = null;

		try {

			switch( geo.getInt(1) ) {
      case 1:
        location = LocationCodec.parsePoint( geo.getMessage( 2 ));
        break;
      case 2:
        location = PathData.parse( geo.getMessage( 3));
        break;
      case 3:
        location = AreaData.parse(geo.getMessage( 7));
        break;
      case 4:
        location = LocationCodec.parseCoordinate3( geo.getMessage( 13 ));
        break;
      case 5:
        location = LocationCodec.decodePoint( geo.getMessage( 14 ));
        break;
      default:
        throw new IOException( "Unsupported Geometry" );
			}
		} catch( IOException e ) {
			Logger.log("PROTO", e );
		}

		return location;

	}


	protected static  boolean isMarked(ProtoMessage p) {
		return TagIo.getBoolean(p, 123 );
	}
	
	public static boolean isGmfUrl( String url ) {
		return  !TextUtil.isEmpty( url ) && url.indexOf(  ".google." ) != -1 && url.indexOf(  ".google." ) < FIRST_GMF_PART &&
		url.indexOf( "/gmf/" ) != -1;
	}

	
	private final static int FIRST_GMF_PART = 15;

	private String nullToEmpty( String str ) {
		return str == null ? "" : str;
	}
	
	public boolean isBicycling() {
		return priority == BICYCLING;
	}
  public boolean isPlaceholder() {
    return travelMode == 6 ;
  }
  
	public boolean isCollapsed() {
		return false;
	}
  public boolean isHidden() {
    return false;
  }
  
  
	public boolean isDriving() {
		return priority == DRIVING;
	}
	public boolean isRideshare() {
		return priority == RIDESHARE;
	}
	public boolean isMotorized() {
		return isRideshare() || isDriving();
	}
	@Override
	public boolean isDrawable() {
		return flagged;
	}
	@Override
	public String getLabel() {
		String label = null;
		if( !TextUtil.isEmpty( name ) )
			label = name;
		else if( isMotorized())
				label = getFallbackName();
		else {
			label = getPrimaryLabel();

			String label2 = getSecondaryLabel();
			boolean preferSecond = AppContext.isPreferSecondary();

			if( preferSecond ) {
				// Try to use secondary label. If one is not there, use primary
				if( !label2.equals( "" ))
					label = label2;
			}
			else {
				// Use primary. If one is not there, use secondary.
				if( label.equals(""))
					label = label2;
			}
		}

		return label;
	}

	public int getDurationValue() {
		return cachedData != null ? cachedData.getHeight() : UiHelper.getInstance().getIconWidth(travelMode);
	}
	public int getDistanceValue() {
		return cachedData != null ? cachedData.getWidth() : UiHelper.getInstance().getIconHeight(travelMode);
	}


	private TaggedField[] loadStops() {
		if( !NavSettings.isTrialOnly() ) {
			return EMPTY_STOPS;
			
		}
		
		ProtoMessage tdm = TagIo.getChild( proto, 151 );
		if( tdm == null )
			return EMPTY_STOPS;
    TaggedField[] res = new TaggedField[ tdm.getCount( 1 ) ];
    for( int i = 0; i < res.length; i++) {
	    String name = tdm.getMessageAt(  1, i ).getString( 1 );
      res[ i ] = new TaggedField( name, 0, null );
		}
    return res;
	}

	public TaggedField getFirstStop() {
		TaggedField[] stops = loadStops();
		TaggedField stop = null;
		for( int i = 0; i < stops.length; i++ ) {
			stop = stops[ i ];
			if( stop.getTypeId() == 0 ) {
				if( stop.getName() != null )
					return stop;
			}
		}
		return null;
	}

	public String getTitle2() {
		return TagIo.getString( proto, 23 );
	}

	public String getSubtitle() {
		return TagIo.getString( proto, 24 );
	}

	public String getFirstNote() {
		return proto == null ? "" : proto.getCount( 18 ) > 0 ? 
				proto.getMessageAt( 18, 0 ).getString( 19 ) : "";
	}

	public ParamTable[] getAlerts() {

		if( proto == null )
			return EMPTY_ITEMS;

		ParamTable[] res = new ParamTable[ proto.getCount( 12 )];
		for( int i = 0; i < res.length; i++ ) {
			res[ i ] = ParamTable.parse( proto.getMessageAt(  12, i ));
		}

		return res;

	}

	public TaggedField[] getStops() {
		if( proto == null ) {
			return EMPTY_STOPS;
		}

		TaggedField[] result = new TaggedField[ proto.getCount( 100 ) ];
		for(int i  = 0; i < result.length; i++ ) {
			result[ i ] = TaggedField.read( proto.getMessageAt(  100, i ));
		}

		return result;
	}

	public String getAgencyCode() {

		return TagIo.getNestedString(proto, 70, 71 );

	}
	
  public String getAgencyLogoUrl() {
    ProtoMessage part = TagIo.getChild(proto, 70 );
    return part != null ? TagIo.getStringOrNull(part, 140) : null;
  }

	public String getAgencyFareUrl() {

		return TagIo.getNestedString(proto, 70, 72 );

	}
	
  public String getAgencyPhoneNumber() {

		return TagIo.getNestedString(proto, 70, 73 );

	}


	@Override
	public String getTitle() {
		return TagIo.getNestedString(proto, 70, 115 );
	}

	public String getAgencyCountryId() {
		return TagIo.getNestedString(proto, 70, 116 );
	}
	

	public String getBreadcrumb() {
		String breadcrumb = null;
		
		if( proto != null && proto.has( 90 ) ) { 
	    ProtoMessage info = proto.getMessage( 90 );
	    StringBuffer combineCat = new StringBuffer();
	    int count = info.getCount( 91 );
	    
	    if( count > 0 ) {
	    	for( int i = 0; i < count; i++ ) {
		    	combineCat.append( info.getStringAt( 91, i ));
		    	if( i != count - 1 )
		    		combineCat.append( " > ");
		    }
	    }
	    
	    breadcrumb = combineCat.toString();
		}
		
		return breadcrumb;
	}
	
  public String getHeadline() {
  	return TagIo.getNestedString(proto, 90, 92 );
	}

  public String getSubheadline() {
  	return TagIo.getNestedString(proto, 90, 93 );
	}
  public ProtoMessage getGeometryProto() {
  	return geometryOverride != null ? geometryToProto( geometryOverride ) : proto != null ? proto.getMessage( 3 ) : null;
	}
  
  public void setTravelMode( byte mode ) {
  	travelMode = mode;
	}
	
	public void setPriority( int level ) {
		proto.getMessage(110).setInt(125,level );
	}

	public void write( DataOutput out ) throws IOException {
		proto.writeTo( (OutputStream) out );
	}

	public void setLabel2( String lbl ) {
		label4 = lbl;
	}

	public void setVisible( boolean isVisible ) {
		visible = isVisible;
	}

	public void setAlternates( Route[] r ) {
		alternates = r;
	}
	
	public String getTipText() {
		return TagIo.getNestedString( proto, 90, 95 );
	}
	
	public String getCityName() {
		return TagIo.getString( getExtraInfo(), 7 );
	}
	
	public String getDisplayLabel() {
		String primaryName = getPrimaryName();
		
		String stateName = getStateName();
		return isGmfUrl( primaryName ) && !TextUtil.isEmpty( stateName ) ? 
				UrlCodec.decode(stateName) : UrlCodec.decode( primaryName );
	}
	
	public String getStateName() {
		return TagIo.getString( getExtraInfo(), 8 );
	}
	
	public String getLocationName() {
		return TagIo.getString( getExtraInfo(), 2 );
	}
	
	public int getRank() {
		return TagIo.getInt( getExtraInfo(), 9 );
	}
	
	public String getPrimaryName() {
		return this.isYouTube() ? this.getStateName() : this.getFirstNote();
	}
	
	public boolean isYouTube() {
		String ytId = getStateName();
		return !TextUtil.isEmpty( ytId ) && UrlCodec.decode( ytId ).indexOf( ".youtube.") != -1;
	}
	
	public String getRatingText() {
		if( proto == null )
			return "";
		ProtoMessage p = TagIo.getChild(proto, 118 );
		StringBuffer sb = new StringBuffer();
		
		if( p.has( 1 ) ) {
			int starLevel = p.getInt( 1 );
			for( int i = 0; i < 5; i++ ) {
				sb.append( '\u0001' );
				
				if( starLevel >= 750 )
					sb.append( UiHelper.starOnGlyph );
				else if( starLevel >= 250 )
					sb.append( UiHelper.starGlyph );
				else
					sb.append( UiHelper.starOffGlyph );
				starLevel -= 1000;
				
			}
		}
		
		int usersRated = getPassengerCount();
		
		if( usersRated > 0 ) {
			if( sb.length() > 0 ) {
				sb.append( " " );
			}
			if( usersRated == 1 ) {
				sb.append( StringTable.getString( 662 ));
			}
			else {
				sb.append( TextUtil.format( 
						StringTable.getString(  661 ), new String[ ] { Integer.toString( usersRated )}) );
			}
			
		}
		
		return sb.toString();
	}
	
	public String getFallbackName() {
		return !TextUtil.isEmpty( getPrimaryLabel() ) ? getPrimaryLabel() : getHeadline();
	}
	
  private void parseCache() {
  	TaggedField[] stops = getStops();
  	TaggedField stop;
  	
  	for( int i = 0; i < stops.length; i++ ) {
  		
  		stop = stops[ i ];
  		
  		if( stop.getTypeId() != 0 ) 
  			continue;
  		
  		try {
  			byte[] imageData = stop.getPayload();
  			if( imageData != null ) {
  				cachedData = AppContext.getInstance().getImageFactory().createImage( imageData, 0, imageData.length );
  			} 	
  		} catch( RuntimeException rte ) {
  			Logger.log( "PROTO", rte );
  		}
  		break;
  	}
  }
  
  public boolean hasCachedData() {
  	return cachedData != null;
  }
  
	public Image getCachedData() {
		return cachedData;
	}
	
	public int getAlternateCount() {
		return alternates == null ? 0 : alternates.length;
	}
  
  public boolean hasAlternates() {
  	return getAlternateCount() > 0;
  }

	public String getPromoText() {
		return NavSettings.isPromoEnabled() && proto != null ? proto.getString( 124 ) : null;
	}
	
	public String getBoardingText() {
		return proto != null ? proto.getString( 102 ) : "";
	}
	
	public String getDepartureText() {
		return proto != null ? proto.getString( 139 ) : null;
	}
	
	public boolean isSpecial() {
		return isMarked(proto);
	}
	
	public boolean isRestricted() {
    return TagIo.getBoolean( proto, 126 );
  }
	 
	public boolean isDelayed() {
		return TagIo.getBoolean( proto, 149 );
  }
	public boolean isCancelled() {
    return TagIo.getBoolean( proto, 152 );
  }
	public boolean isLocalTransit() {
		return travelMode == 10 && TagIo.getNestedInt( proto, 141, 143, -1 ) == 2;
	}
	
	public String getWarningText() {
		return TagIo.getStringOrNull( proto, 150 );
	}
	public boolean hasWarning() {
		return !TextUtil.isEmpty( getWarningText() );
		
	}
	public boolean hasProto() {
		return proto != null;
	}
	public void setGeometryOverride(Geometry geometryOverride) {
		this.geometryOverride = geometryOverride;
	}
	public void setRouteId(String id ) {
		proto.setString( 11, id );
	}
	public void setFlagged(boolean isFlagged) {
		flagged = isFlagged;
		
	}

	public void setGeometry( Geometry location ) {
		this.geometry = location;
		if( proto != null )
			proto.setMessage( 3, geometryToProto( location ) );
	}

	public void parseAlternates(ProtoMessage p) {
		if( p != null ) {
  		int alternateIndex = 0;
  		int alternatesCount = p.getCount( 146 );
  		Route altRoute;
  		ProtoMessage proto;
  
  		if( alternatesCount > 0 ) {
  			alternates = new Route[alternatesCount];
  			while( alternateIndex < alternatesCount ) {
  				proto = p.getMessageAt(  146, alternateIndex );
  				altRoute = 
  					new Route( this.geometry, TagIo.getString( proto, 2 ), (byte) 1);
  				altRoute.label4 = TagIo.getString( proto,  144 );
  				alternates[alternateIndex] = altRoute;
  				alternateIndex++;
  			}
  		}

		}
	}
	@Override
	public void setLabel( String str ) {
		this.name = str;
		if( proto != null )
			proto.setString( 2, str );
	}
	public void addNote( String txt ) {
		if( !TextUtil.isEmpty( txt ) ) {
			ProtoMessage p = new ProtoMessage(null);
			p.setString( 19, txt );
			proto.addMessage( 18, p );
		}
	}
	public Route[] getAlternates() {
		return alternates;
	}
	
	public String getLabel3() {
		return label4;
	}
	
	public void setLocationName( String str ) {
		if( !TextUtil.isEmpty( str ))
			getOrCreateExtra().setString( 2, str );
	}
	
	public ProtoMessage getProto() {
		return proto;
	}
	
	public void setStateName( String str ) {
		if( !TextUtil.isEmpty( str ))
			getOrCreateExtra().setString( 8, str );
	}
	
	public Geometry getGeometry() {
		return geometry;
	}
	
	public void setCityName( String str ) {
		if( !TextUtil.isEmpty( str ))
			getOrCreateExtra().setString( 7, str );
	}

	@Override
	public GeoPoint getLocation() {
		Geometry loc = getGeometry();
		return loc == null ? null : loc.getCenter();
	}

	public String getPrimaryLabel() {
		return TextJoin.fieldPart( 4, 0, proto );
	}
  public String getSecondaryLabel() {
  	return TextJoin.fieldPart( 4, 1, proto );
	}

	public String getLabels() {
		return TextJoin.joinPart( 4, proto );
	}

	public String getRouteId() {
		return TagIo.getString( proto, 11 );
	}

	public boolean isUnranked() {
		return getLevel() == 0;
	}

	public String getDecodedId() {
		return UrlCodec.decode( getRouteId() );
	}

	public boolean hasDetails() {
		return !TextUtil.isEmpty( getSubheadline() ) || !TextUtil.isEmpty( getCityName() );
	}

	public boolean hasExtras() {
		return !TextUtil.isEmpty( getFirstNote() ) || 
			!TextUtil.isEmpty( getTitle2() ) ||
			(getAlerts() != null && getAlerts().length > 0 );
			
	}
	public boolean hasContent() {
		return isMotorized() ? hasDetails() : hasExtras();  
	}
	public boolean hasVehicleCount() {
		return TagIo.getInt( TagIo.getChild( proto, 118 ) , 1 ) > 0;
	}
	public int getPassengerCount() {
		return TagIo.getInt( TagIo.getChild( proto, 118), 4 );
	}

	@Override
	public byte getKind() {
		return travelMode;
	}

	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer();
		GeoPoint loc = getLocation();
		if (loc != null)
			ret.append(loc.toString());
		ret.append(":");
		ret.append(getLabel());
		ret.append(":");
		if( getPrimaryLabel() != null )
			ret.append(getPrimaryLabel());
		ret.append(":");
		if (getSecondaryLabel() != null)
			ret.append(getSecondaryLabel());
		return ret.toString();
	}

	@Override
	public int getCount() {
		return 0;
	}
	
	@Override
	public boolean isReady() {
		return visible;
	}
	
	public long getLastUpdate() {
		return TagIo.getLongOr( proto , 119, -1L );
	}
	public String getTransitionText() {
		return TagIo.getStringOrNull(proto, 148 );
	}
	public boolean isTransit() {
		return priority == TRANSIT;
	}
	public boolean isWalking() {
		return priority == WALKING;
	}
	
	private final ProtoMessage proto;
	private String label4;
	private boolean flagged = false;
	private Geometry      geometry;
	private byte travelMode;
	private String name = "";
	private Route[] alternates;
	private Hashtable extraInfo = null;
	private Image cachedData;
	private int priority;
	private boolean visible = true;
	private Geometry      geometryOverride;
	private static final ParamTable[] EMPTY_ITEMS = new ParamTable[ 0 ];
	private static final TaggedField[] EMPTY_STOPS = new TaggedField[ 0 ];
	
	private static final int WALKING		= 0,
	TRANSIT		= 1,
	DRIVING		= 2,
	BICYCLING	= 3,
	RIDESHARE   = 5;

}
