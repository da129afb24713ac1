/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes bodyOut as a SOAP 1.1 request and
 * reads the reply's body into bodyIn; getResponse gives the reply's first property.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	/** The request document. */
	public String write() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>")
				.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(body.getNamespace()).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			// The dotNet flag is never read in this stub, so every property is written unqualified
			// and with no type attribute; ksoap2 adds xsi:type attributes unless implicit types
			// are set, and with dotNet set it puts the properties in the body's namespace.
			xml.append("<").append(name).append(">").append(value == null ? "" : escape(value.toString()))
					.append("</").append(name).append(">");
		}
		return xml.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>").toString();
	}

	/** Reads the reply document positioned before its start. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body");
			}
		}
		parser.nextTag();
		if ("Fault".equals(parser.getName())) {
			String code = null;
			String text = null;
			while (!(parser.next() == XmlPullParser.END_TAG && "Fault".equals(parser.getName()))) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("faultcode".equals(name)) {
						code = parser.nextText();
					} else if ("faultstring".equals(name)) {
						text = parser.nextText();
					}
				}
			}
			bodyIn = new SoapFault(code, text);
			return;
		}
		bodyIn = read(parser);
	}

	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		String text = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				text = parser.getText();
			} else if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				Object child = read(parser);
				object.addProperty(name, child);
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		if (object.getPropertyCount() == 0 && text != null && text.trim().length() > 0) {
			return text;
		}
		return object.getPropertyCount() == 0 ? new SoapObject(object.getNamespace(), "anyType") : object;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
