/*
 * Reads an XML stream of external orders with a SAX parser and writes it into the local database
 * inside one transaction. Before any element is handled, the handler deletes the stored external
 * orders, either for the client number in kli or, if that fails, all of them. Each n or p element
 * picks header (NAG) or line (POZ) as the current kind, and a following insert element stores its
 * attributes as that kind through SyncDatabaseHelper. The sync method must set kli before parsing,
 * because the inner handler reads it from the outer instance. The transaction commits only if the
 * whole parse finishes without an exception; otherwise the deletes and inserts are rolled back.
 */
package pl.veltanex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.acra.ACRA;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.exceptions.DbSyncException;
import pl.veltanex.mobile.exceptions.IOSyncException;
import pl.veltanex.mobile.exceptions.ProcessingSyncException;
import pl.veltanex.mobile.exceptions.SyncException;
import pl.veltanex.mobile.tools.ConnectionVerifier;

/**
 * Synchronizacja danych za pomoca SAX Parsera.
 */
public class GetExtOrder {
    /**
     * Record kind picked by the most recent n or p element; any other element name except insert,
     * update and delete resets it to UNKNOWN.
     */
    public enum XmlStreamElement {
        UNKNOWN, NAG, POZ
    }

    /**
     * Returns true only after a full parse; every failure is thrown as a SyncException subtype. An
     * IOException while parsing becomes IOSyncException. Any other exception from the parse is
     * sent silently to ACRA and wrapped as ProcessingSyncException. Parser setup errors also
     * become ProcessingSyncException, and an SQLiteException raised outside the inner try becomes
     * DbSyncException.
     */
    public boolean sync(Context context, String kli, InputStream is)
            throws SyncException {
        // Must be assigned before parse, since SyncHandler.startDocument reads kli to decide what
        // to delete.
        this.kli = kli;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which is the only name SyncHandler
        // compares against.
        factory.setNamespaceAware(true);
        try {
            SAXParser parser;
            parser = factory.newSAXParser();

            XMLReader xmlReader = parser.getXMLReader();

            SyncDatabaseHelper helper = new SyncDatabaseHelper(context, true);
            // userId is read from the same database before the transaction starts and stays on the
            // public field.
            userId = UserSelectHelper.getId(helper.getDB());
            SQLiteDatabase db = helper.getDB();
            // The transaction spans the initial delete and every insert, so a failed parse leaves
            // the previous external orders in place.
            db.beginTransaction();
            xmlReader.setContentHandler(new SyncHandler(helper));
            // zewnetrzne encje nie sa pobierane
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            try {
                xmlReader.parse(new InputSource(is));
                // Marked successful only after parse returns; the endTransaction in finally then
                // commits, and on any exception it rolls back instead.
                db.setTransactionSuccessful();
            } catch (IOException e) {
                String siCo = null;
                // On a mobile network the message also asks the user to check signal strength;
                // otherwise the inserted fragment is blank.
                if (ConnectionVerifier.isMobileNetwork(context)) {
                    siCo = " i siłę sygnału sieci komórkowej ";
                } else {
                    siCo = "";
                }
                throw new IOSyncException(
                        "Błąd podczas transmisji danych.\nSprawdź połączenie sieciowe " + siCo + "a następnie spróbuj ponownie."
                        , e);
            } catch (Exception e) {
                ACRA.getErrorReporter().handleSilentException(e);
                throw new ProcessingSyncException("Błąd przetwarzania danych", e);
            } finally {
                // Each cleanup step has its own try, so a failing endTransaction does not prevent
                // the stream from being closed or the helper from being released.
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Log.e("sync", "?", e);
                }
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("sync", "inputstream", e);
                }
                helper.release();
            }
        } catch (ParserConfigurationException e2) {
            throw new ProcessingSyncException("Błąd przetwarzania danych", e2);
        } catch (SAXException e1) {
            throw new ProcessingSyncException("Błąd przetwarzania danych", e1);
        } catch (SQLiteException e) {
            throw new DbSyncException("Problem z bazą danych", e);
        }
        return true;
    }

    /**
     * Returns e when s is null and s otherwise, for example nullTo(null, "0") gives "0".
     */
    private static String nullTo(String s, String e) {
        return s == null ? e : s;
    }

    private String kli;
    public long userId;

    /**
     * SAX callbacks run in document order on this handler; it reads kli from the enclosing
     * GetExtOrder and writes through the helper passed in.
     */
    class SyncHandler extends DefaultHandler {
        private SyncDatabaseHelper db;

        public SyncHandler(SyncDatabaseHelper _db) {
            db = _db;
        }

        /**
         * This state carries between events: a start tag n or p sets it, and a later insert start
         * tag reads it.
         */
        private XmlStreamElement currentStreamElement = XmlStreamElement.UNKNOWN;

        /**
         * Timestamp taken in startDocument so that endDocument can log the parse duration.
         */
        private long start;

        @Override
        public void startDocument() throws SAXException {
            start = System.currentTimeMillis();
            // A numeric kli, such as "123", deletes only that client's external orders. A null or
            // non-numeric kli makes parseLong throw, and the catch deletes all external orders
            // instead. The catch also handles an exception from extOrdersDeleteKli itself, which
            // likewise ends in deleting everything.
            try {
                long k = Long.parseLong(kli);
                db.extOrdersDeleteKli(k);
            } catch (Exception e) {
                e.printStackTrace();
                db.extOrdersDeleteAll();
                super.startDocument();
            }
        }

        @Override
        public void endDocument() throws SAXException {
            long diff = System.currentTimeMillis() - start;
            Log.i("getextorder", "sync time:" + diff + "ms");
            super.endDocument();
        }

        /**
         * Leaving the kind unchanged for insert, update and delete lets an insert after n still
         * see NAG. For example, the sequence n, insert stores a header, but n, x, insert resets to
         * UNKNOWN and stores nothing.
         */
        private void checkCurrentElement(String localName) {
            if (localName.equals("insert") || localName.equals("update") || localName.equals("delete"))
                return;

            if (localName.equals("n"))
                currentStreamElement = XmlStreamElement.NAG;
            else if (localName.equals("p"))
                currentStreamElement = XmlStreamElement.POZ;
            else
                currentStreamElement = XmlStreamElement.UNKNOWN;
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            checkCurrentElement(localName);

            // Only insert start tags write rows; update and delete are recognised but do nothing,
            // and an insert under UNKNOWN matches no case and is skipped.
            if (localName.equals("insert")) {
                switch (currentStreamElement) {
                    case NAG:
                        db.insertExtOrderNag(attributes);
                        break;

                    case POZ:
                        db.insertExtOrderPoz(attributes);
                        break;
                }
            }
        }
    }
}
