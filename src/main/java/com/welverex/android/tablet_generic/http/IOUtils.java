/*
 * Static helpers for URL encoding, SAX parsing, ASCII line I/O, file-name extensions, stream
 * copying and a minimal HTTP server exchange. On the server side, readLine gets the request line
 * and parseRequest turns it into an HttpRequest. readRequest then discards the header lines, and
 * writeHttpResponse followed by writeLine(out) emits the status line, the headers and the closing
 * blank line. parseXML, copy and cat close the streams they are given, even on failure.
 */
package com.welverex.android.tablet_generic.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class IOUtils {

	/**
	 * Throwing here keeps the class from being instantiated, even through reflection.
	 */
	private IOUtils() {
		throw new Error();
	}

	/**
	 * URLEncoder form-encodes a space as "+", and it already turns a literal "+" into "%2B", so
	 * the replace touches only spaces: "a b+c" becomes "a%20b%2Bc". Java always supports UTF-8, so
	 * the Error is not expected.
	 */
	public static String encodeURL(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}

	/*** XML ***/

	public static void parseXML(InputStream in, ContentHandler handler)
			throws IOException, SAXException {
		// The parser is non-validating and namespace-aware. The stream is closed in the finally
		// block whether parsing succeeds or throws.
		final SAXParserFactory parser = SAXParserFactory.newInstance();
		parser.setValidating(false);
		parser.setNamespaceAware(true);
		XMLReader reader;
		try {
			reader = parser.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support turning off external entities
		}
		reader.setContentHandler(handler);
		try {
			final InputSource source = new InputSource(in);
			reader.parse(source);
		} finally {
			MiscUtils.closeQuietly(in);
		}
	}

	/*** HTTP ***/

	public static InputStream getHttpResponse(String location) {
		// Returns null when the URL is malformed or opening the stream throws IOException, which
		// HttpURLConnection does for error statuses. The caller owns the returned stream.
		URL url = null;
		try {
			url = new URL(location);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (url != null) {
			try {
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

				return urlConn.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads single bytes up to "\n" and drops every "\r" wherever it appears. It returns null only
	 * at end of stream with no byte read, so "\n" alone gives "" and "ab\r\n" gives "ab". Any byte
	 * above 127 throws.
	 */
	public static String readLine(InputStream in) throws IOException {
		final StringBuilder result = new StringBuilder();
		int charsRead = 0;
		while (true) {
			final int c = in.read();
			if (c < 0) {
				if (charsRead == 0) {
					return null;
				}
				break;
			}
			charsRead++;
			if (c > 127) {
				throw new IOException("Invalid character " + (char) c
						+ ": ordinal " + c);
			}
			if (c == '\n') {
				break;
			}
			if (c == '\r') {
				continue;
			}
			result.append((char) c);
		}
		return result.toString();
	}

	/**
	 * Writes each char as one byte and ends with CRLF. A char above 127 throws, but the chars
	 * before it have already been written.
	 */
	public static void writeLine(String string, OutputStream out)
			throws IOException {
		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);
			if (c < 0 || c > 127) {
				throw new IllegalArgumentException(
						"Non ascii characters found in " + string);
			}
			out.write(c);
		}
		out.write('\r');
		out.write('\n');
	}

	public static void writeLine(OutputStream out) throws IOException {
		writeLine("", out);
	}

	/*** File ***/

	public static String stripExt(String name) {
		// Cuts at the last dot only when it comes after the last "/": "a/b.txt" gives "a/b",
		// "v1.2/file" stays unchanged and ".hidden" gives "". Backslashes are not treated as
		// separators.
		final int lastDot = name.lastIndexOf('.');
		if (lastDot >= 0) {
			final int lastSlash = name.lastIndexOf('/');
			if (lastSlash < 0 || lastDot >= lastSlash) {
				name = name.substring(0, lastDot);
			}
		}
		return name;
	}

	/**
	 * Returns the extension with its dot, by the same rule as stripExt: "a/b.txt" gives ".txt" and
	 * "v1.2/file" gives "".
	 */
	public static String getExt(String name) {
		final String s;
		final int lastDot = name.lastIndexOf('.');
		if (lastDot < 0) {
			s = "";
		} else {
			final int lastSlash = name.lastIndexOf('/');
			if (lastSlash < 0 || lastDot >= lastSlash) {
				s = name.substring(lastDot);
			} else {
				s = "";
			}
		}
		return s;
	}

	/*** Streams ***/

	public static void copy(InputStream in, OutputStream out, int bufferSize)
			throws IOException {
		// A negative bufferSize throws NegativeArraySizeException. Interruption is checked after
		// each read, not during one, and both streams are closed in every case.
		try {
			final byte[] buf = new byte[bufferSize];
			while (true) {
				final int read = in.read(buf);
				if (read < 0) {
					break;
				}
				if (read > 0) {
					out.write(buf, 0, read);
				}
				if (Thread.currentThread().isInterrupted()) {
					throw new IOException("Interrupted");
				}
			}
		} finally {
			MiscUtils.closeQuietly(in);
			MiscUtils.closeQuietly(out);
		}
	}

	/*** URL ***/

	public static String removeTrailingSlash(String name) {
		// Removes only one trailing "/" or "\": "a//" gives "a/".
		return name.endsWith("/") || name.endsWith("\\") ? name.substring(0,
				name.length() - 1) : name;
	}

	/*** HTTP request ***/

	public static void readRequest(InputStream in) throws IOException {
		// Reads and discards lines until MiscUtils.isEmpty accepts one, so the header values are
		// not kept.
		String line;
		do {
			line = readLine(in);
		} while (!MiscUtils.isEmpty(line));
	}

	public static HttpRequest parseRequest(String request) throws ServerHttpException {
		// Expects "METHOD PATH VERSION", such as "GET /a?b=c HTTP/1.1". Anything else gives
		// HTTP_BAD_REQUEST (400).
		final String[] parts = request.split("\\s+");
		if (parts.length != 3) {
			throw new ServerHttpException(HttpURLConnection.HTTP_BAD_REQUEST, "Invalid request: " + request);
		}
		final HttpRequest result = new HttpRequest();
		result.method = parts[0];
		result.requestPath = parts[1];
		URL path;
		try {
			path = new URL("file://" + parts[1]);
		} catch (MalformedURLException e) {
			throw new ServerHttpException(HttpURLConnection.HTTP_BAD_REQUEST, e);
		}
		result.query = parseParams(path.getQuery());
		result.path = URLDecoder.decode(path.getPath());
		// The version is checked after the path and query, so a malformed query is reported first.
		if (!parts[2].startsWith("HTTP/1.")) {
			throw new ServerHttpException(HttpURLConnection.HTTP_BAD_REQUEST, "Invalid HTTP: " + parts[2]);
		}
		// Keeps the digit after "HTTP/1.": "HTTP/1.1" gives 1 and "HTTP/1.0" gives 0.
		result.version = (byte) (parts[2].charAt(7) - '0');
		return result;
	}

	private static Map<String, String> parseParams(String get)
			throws ServerHttpException {
		final Map<String, String> result;
		if (get == null) {
			// A missing query gives the immutable empty map, so callers must not add to it.
			result = Collections.emptyMap();
		} else {
			// Names stay encoded and values are decoded. A repeated name keeps its last value. A
			// token without "=" gives HTTP_BAD_REQUEST (400). An empty query gives an empty map.
			final StringTokenizer st = new StringTokenizer(get, "&");
			result = new HashMap<String, String>();
			while (st.hasMoreTokens()) {
				final String token = st.nextToken();
				final int equals = token.indexOf('=');
				if (equals < 0) {
					throw new ServerHttpException(HttpURLConnection.HTTP_BAD_REQUEST);
				}
				final String paramName = token.substring(0, equals);
				// Example: "a=1&a=x+y&b=" gives a="x y" and b="".
				final String paramValue = URLDecoder.decode(token.substring(
						equals + 1, token.length()));
				result.put(paramName, paramValue);
			}
		}
		return result;
	}

	public static void writeHttpResponse(byte httpVer, int httpCode,
			boolean keepAlive, long size, String resultMime, OutputStream out)
			throws IOException {
		// Writes the status line and headers but not the blank line that ends them, so the caller
		// must write it, for example with writeLine(out). A negative size leaves out
		// Content-Length.
		writeLine(ServerHttpException.getResponseLine(httpVer, httpCode), out);
		writeLine("Date: " + MiscUtils.getRFC2822Date(new Date()), out);
		writeLine("Connection: " + (keepAlive ? "keep-alive" : "close"), out);
		writeLine("Cache-Control: max-age=31104000", out);
		writeLine("Content-Type: " + resultMime, out);
		writeLine("Accept-Ranges: bytes", out);
		if (size >= 0) {
			writeLine("Content-Length: " + size, out);
		}
		writeLine("Server: NewMusicLive", out);
	}

	/**
	 * Filled by parseRequest. requestPath is the raw target, path is its decoded path without the
	 * query, query holds the parsed parameters, and version is the digit after "HTTP/1.".
	 */
	public static final class HttpRequest {
		public byte version;
		public String method;
		public String requestPath;
		public String path;
		public Map<String, String> query;
	}

	/**
	 * Prints each line through MiscUtils.sysout. Errors are only printed, and the reader is closed
	 * afterwards either way.
	 */
	public static void cat(Reader input) {
		try {
			final LineNumberReader reader = new LineNumberReader(input);
			while (true) {
				final String line = reader.readLine();
				if (line == null) {
					break;
				}
				MiscUtils.sysout(line);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			MiscUtils.closeQuietly(input);
		}
	}

	public static String formatIP(int address) {
		final byte[] addr = new byte[4];
		addr[3] = (byte) ((address >>> 24) & 0xFF);
		addr[2] = (byte) ((address >>> 16) & 0xFF);
		addr[1] = (byte) ((address >>> 8) & 0xFF);
		addr[0] = (byte) (address & 0xFF);
		return (addr[0] & 0xFF) + "." + (addr[1] & 0xFF) + "." + (addr[2] & 0xFF) + "." + (addr[3] & 0xFF);
	}

}
