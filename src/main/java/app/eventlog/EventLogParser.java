/*
 * Loads an XML event log from a file, all inside the constructor. Each event element becomes a
 * LogEvent subclass chosen by the name of its first child. The first destination element sets the
 * destination, travel mode and uri fields inherited from EventSource. Fixes tagged
 * driveabout_base_location get their provider rewritten, and a synthetic status event is inserted
 * each time that rewritten provider changes. The parsed list is handed out through getEvents,
 * while handle is refused.
 */
package app.eventlog;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;

import com.google.android.maps.driveabout.app.NavigationIntentUri;

import app.geo.GeoPoint;
import navigation2.StopInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads log events and the destination from an XML event log file.
 */
public class EventLogParser extends EventSource {

	/**
	 * Events in file order, with each synthetic provider status event placed just before the fix
	 * that caused it.
	 */
	ArrayList events = new ArrayList();
	/**
	 * Set only when a destination element exists: from the parsed URI, or 2 for travelmode w and 0
	 * otherwise.
	 */
	private int travelMode;
	private final File file;
	/**
	 * Provider of the previous rewritten fix; starting at GPS means a first rewritten GPS fix
	 * emits no status event.
	 */
	private String lastProvider = LocationManager.GPS_PROVIDER;
	
	public EventLogParser(Context context, File f) {
		super(context);
		file = f;
		// Configuration, XML and I/O failures reach the caller of new as IllegalArgumentException.
		parseFile(file);// throw an IAE here.
	}
	
	private LogEvent parseEvent(Node node) {
		// A whitespace text node placed first would be named #text, match no branch and be
		// dropped.
		String eventType = node.getFirstChild().getNodeName();
		LogEvent result = null;

		if (eventType.equals("location")) {
			Node location = node.getFirstChild();
			Node providerNode = location.getAttributes().getNamedItem("provider");
			
			// fixProvider must run before addProviderChange, which reads the rewritten attribute,
			// and both before LocationFixEvent captures the provider.
			if (providerNode.getNodeValue().equals("driveabout_base_location")) {
				fixProvider(node);
				addProviderChange(node);
			}
			result = new LocationFixEvent(node);
		} else if (eventType.equals("locationenabled")) {
			result = new ProviderEnabledEvent(node);
		} else if (eventType.equals("locationdisabled")) {
			result = new ProviderDisabledEvent(node);
		} else if (eventType.equals("locationstatuschanged")) {
			result = new ProviderStatusEvent(node);
		} else if (eventType.equals("gpsstatus")) {
			result = new GpsStatusEvent(node);
		} else if (eventType.equals("ui")) {
			result = UiEvent.fromNode(node);
		} else if (eventType.equals("networksdisabled")) {
			result = new NetworksDisabledEvent(node);
		} else if (eventType.equals("networksenabled")) {
			result = new NetworksEnabledEvent(node);
		}
		// Unknown types yield null, which parseFile skips.
		return result;
	}
	
	private void parseFile(File file) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse external entities where the parser supports it
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			// getElementsByTagName returns matches in document order, so events keep their file
			// order.
			NodeList events = doc.getElementsByTagName("event");
			for (int i = 0; i < events.getLength(); i++) {
				Node node = events.item(i);
				LogEvent event = parseEvent(node);
				if (event != null) {
					this.events.add(event);
				}
			}
		
			NodeList nodes = doc.getElementsByTagName("destination");
			// Only the first destination element is read; without one, destination, uri and
			// travelMode keep their defaults.
			if (nodes.getLength() > 0) {
				Node destination = nodes.item(0);
				NamedNodeMap attributes = destination.getAttributes();
				Node uriNode = attributes.getNamedItem("uri");
				
				// A uri attribute takes precedence, and an unparseable URI aborts the whole load.
				if (uriNode != null) {
					uri = uriNode.getNodeValue();
					
					NavigationIntentUri parser = new NavigationIntentUri(uri);
					if (!parser.parse()) {
						throw new IllegalArgumentException("Unable to parse URI:" + uri);
					}
					
					this.destination = parser.getDestination();
					this.travelMode = parser.getMode();
				} else {
					Node addressNode = attributes.getNamedItem("address");
					String address = addressNode != null ? addressNode.getNodeValue() : null;
					Node latNode = attributes.getNamedItem("lat");
					Node lngNode = attributes.getNamedItem("lng");
					
					// A point is built only when both lat and lng exist; a non-integer value
					// throws NumberFormatException, which the handlers below do not catch.
					GeoPoint point = latNode != null && lngNode != null ?
							new GeoPoint(Integer.parseInt(latNode.getNodeValue()),
									Integer.parseInt(lngNode.getNodeValue())) :
										null;
									
					Node titleNode = attributes.getNamedItem("title");
					String title = titleNode != null ? titleNode.getNodeValue() : null;
	
					this.destination = new StopInfo(address, point, title, null);
					Node travelModeNode = attributes.getNamedItem("travelmode");
					
					this.travelMode = travelModeNode != null && "w".equals(travelModeNode.getNodeValue())
							? 2
							: 0;
						
					// The URI is rebuilt from the attribute-based destination so getUri works in
					// both branches.
					this.uri = NavigationIntentUri.buildUri(this.destination, travelMode).toString();
				}
			}
		} catch (ParserConfigurationException e) {
			// Each failure is printed and rethrown wrapped, keeping the cause.
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
	}

	private void fixProvider(Node node) {
		Node location = node.getFirstChild();
		// Only the ending of the fix's text matters: a value ending in false becomes the network
		// provider, anything else GPS, so the sample track's lines ending in true stay GPS.
		String stripped = location.getFirstChild().getNodeValue();
		
		String provider = stripped.endsWith("false") ? LocationManager.NETWORK_PROVIDER : 
			LocationManager.GPS_PROVIDER;
									
		// Writes the provider back into the DOM so later readers of the attribute see the
		// rewritten value.
		location.getAttributes().getNamedItem("provider").setNodeValue(provider);
	}
	
	private void addProviderChange(Node node) {
		Node location = node.getFirstChild();
		Node provider = location.getAttributes().getNamedItem("provider");
		String nodeProvider = provider.getNodeValue();
		// A status event is added only on a change: gps, gps, network gives one event at the
		// network fix, and a switch back to GPS adds another.
		if (!nodeProvider.equals(lastProvider)) {
			// emit the event...
			lastProvider = nodeProvider;
			// GPS maps to AVAILABLE and network to TEMPORARILY_UNAVAILABLE, both reported against
			// the GPS provider.
			int status = nodeProvider.equals(LocationManager.GPS_PROVIDER) ?
					LocationProvider.AVAILABLE : LocationProvider.TEMPORARILY_UNAVAILABLE;
				
			Node time = node.getAttributes().getNamedItem("time");
			// One millisecond before the fix, so time 12000 gives 11999; it is added before
			// parseFile adds the fix, so it plays first.
			long eventTime = Long.parseLong(time.getNodeValue()) - 1;
			events.add(new ProviderStatusEvent(eventTime, LocationManager.GPS_PROVIDER,
					status, null));
		}
	}
	
	@Override
	public void handle(LogEvent event) {
		// The parser only supplies recorded events and does not take new ones.
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection getEvents() {
		// Returns the internal list itself, so changes by a caller change what the parser holds.
		return events;
	}
}
