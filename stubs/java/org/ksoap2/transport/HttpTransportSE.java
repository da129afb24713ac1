/*
 * Stand-in for ksoap2's HttpTransportSE: posts the envelope to the URL as a SOAP 1.1 call
 * over HTTP and parses the reply into the envelope.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// This stub always sends text/xml and a SOAPAction header, unlike ksoap2, which uses
		// application/soap+xml without SOAPAction for SOAP 1.2 envelopes.
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
		OutputStream out = conn.getOutputStream();
		out.write(request);
		out.close();
		int status = conn.getResponseCode();
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + status);
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, "UTF-8");
			envelope.parse(parser);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
