/*
 * Parses an XML response with SAX and reports whether every wanted element name occurs at least
 * once; it can also capture the text of one element named by id. isResponseValid stores the wanted
 * names and the id in fields before creating the inner ResponseHandler, which reads them while
 * parsing. The captured text is then copied to the outer idValue for getIdValue to return. Names
 * are compared against local names because the parser is namespace aware.
 */
package pl.veltanex.mobile.tasks.tools;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseVerifier {
    private List<String> lookForElements;
    private String id;

    /**
     * Returns false on any setup or parse error, including a null elements list. Once parsing has
     * started, the stream is closed whether or not it succeeds.
     */
    public boolean isResponseValid(Context context,
                                   InputStream inputStream,
                                   List<String> elements,
                                   String id) {

        // These fields must be set before the handler is built, since its constructor sizes its
        // flag array from lookForElements.
        this.lookForElements = elements;
        this.id = id;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXParser sp;
        XMLReader xr;

        try {
            sp = spf.newSAXParser();
            xr = sp.getXMLReader();
            // external entities are not resolved where the parser allows turning them off
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }

            ResponseHandler handler = new ResponseHandler();
            xr.setContentHandler(handler);
            try {
                xr.parse(new InputSource(inputStream));
                // idValue is written only when an id was asked for, so with a null id getIdValue
                // still returns whatever an earlier call stored.
                if (id != null) {
                    idValue = handler.getIdValue();
                    Log.i("ID", "" + idValue);
                }
                return handler.isValid();
            } finally {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception se) {
            Log.e("Validator", "Błąd podczas validacji", se);
            return false;
        }
    }

    private String idValue;

    public String getIdValue() {
        return idValue;
    }

    class ResponseHandler extends DefaultHandler {

        /**
         * Holds one flag per position in lookForElements. With duplicate names, indexOf always
         * hits the first position, so the later duplicate flags stay false and the response is
         * judged invalid.
         */
        boolean[] elementExists;

        StringBuffer idBuffer;

        boolean parseId = false;
        private String idValue;

        public ResponseHandler() {
            super();
            elementExists = new boolean[lookForElements.size()];
        }

        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {
            if (lookForElements.contains(localName)) {
                elementExists[lookForElements.indexOf(localName)] = true;
            }

            if (id != null) {

                // parseId stays true until the matching end tag, so text inside nested elements is
                // appended too. A fresh buffer per start tag means a repeated id element keeps
                // only its last occurrence.
                if (localName.equals(id)) {
                    parseId = true;
                    idBuffer = new StringBuffer(15);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may deliver one text node in several chunks, so the pieces are gathered in the
            // buffer.
            if (parseId) {
                idBuffer.append(new String(ch, start, length));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (id != null) {

                if (localName.equals(id)) {
                    parseId = false;
                    idValue = idBuffer.toString();
                    idBuffer = null;
                }
            }
        }

        public String getIdValue() {
            return idValue;
        }

        /**
         * An empty wanted list gives a zero-length array, so any well-formed response counts as
         * valid.
         */
        public boolean isValid() {
            for (boolean el : elementExists) {
                if (!el)
                    return false;
            }

            return true;
        }
    }
}
