/*
 * SAX handler that downloads two XML documents, whose URLs are built from string resources, and
 * turns them into public fields. Each "app" element's attributes go into four parallel lists. The
 * "oneApp" element fills the featured fields and the oneAppExists flag. Any entry whose Google
 * Play link contains this app's package name is skipped. Attributes are captured in startElement
 * and committed in endElement. parseXML opens network streams, so it must run off the main thread,
 * and the fields are read once it returns.
 */
package com.prisanex.photobg.tupetemplate.promotion;

import android.content.Context;
import android.util.Log;

import com.prisanex.photobg.tupetemplate.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class PromoWallParser extends DefaultHandler {
    // context
    Context context;
    // server variables
    String SERVER_ADDRESS_PREFIX;
    String serverXMLLocation = "";
    String oneAppPromoLocation = "";

    // parser api
    public ArrayList<String> appTitles = new ArrayList<String>();
    public ArrayList<String> appCategories = new ArrayList<String>();
    public ArrayList<String> appIconLinks = new ArrayList<String>();
    public ArrayList<String> appMarketLinks = new ArrayList<String>();
    boolean samePackageNameFound = false;
    // variables for the application
    String icon, marketLink, category, title;
    // variables for one promo app
    public String onePromoGraphic, oneMarketLink, oneTitle;
    public int oneAppExists = 0;
    public int sizeOfLists = 0;

    // constructor
    public PromoWallParser(Context context) {
        this.context = context;
        SERVER_ADDRESS_PREFIX = context.getString(R.string.cross_promotion_link);
        // Each location is the prefix, then a directory, a path separator and a file name, all
        // taken from string resources.
        serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator + context.getString(R.string.cross_promotion_xml);
        oneAppPromoLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.one_app_promo_directory) + File.separator + context.getString(R.string.one_app_promo_xml);
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (qName.equalsIgnoreCase("app")) {
            // Missing attributes become empty strings, so the toLowerCase calls in endElement
            // never see null; element names match case-insensitively.
            icon = (attributes.getValue("gameIconLink") != null) ? attributes.getValue("gameIconLink") : "";
            marketLink = (attributes.getValue("googlePlayLink") != null) ? attributes.getValue("googlePlayLink") : "";
            category = (attributes.getValue("template") != null) ? attributes.getValue("template") : "";
            title = (attributes.getValue("title") != null) ? attributes.getValue("title") : "";
        }
        if (qName.equalsIgnoreCase("oneApp")) {
            onePromoGraphic = (attributes.getValue("promoGraphic") != null) ? attributes.getValue("promoGraphic") : "";
            oneMarketLink = (attributes.getValue("googlePlayLink") != null) ? attributes.getValue("googlePlayLink") : "";
            oneTitle = (attributes.getValue("title") != null) ? attributes.getValue("title") : "";
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName.equalsIgnoreCase("app")) {
            // Case-insensitive substring test: with package x.y.z, a link ending in id=x.y.z is
            // skipped, and so is one ending in id=x.y.zz.
            if (!marketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                appTitles.add(title);
                appIconLinks.add(icon);
                appMarketLinks.add(marketLink);
                appCategories.add(category);
                // Stays equal to the size of each of the four lists.
                sizeOfLists++;
            } else {
                samePackageNameFound = true;
            }
        } else if (qName.equalsIgnoreCase("oneApp")) {
            if (!oneMarketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                // The featured app counts only when its link does not contain this app's package
                // name.
                oneAppExists = 1;
            } else {
                oneAppExists = 0;
            }
        }
    }

    // function for parsing all xml files, synchronized for correctness
    public synchronized void parseXML() throws Exception {
        // 1. PREPARATION FOR PARSING ALL FILES
        // Creation of preparation instruments
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        // Connection variables
        InputSource inSource = null;
        // The SAX1 parser is wrapped as an XMLReader with this object as handler, so both
        // documents feed the same fields.
        ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);
        // Any failure fetching or parsing the list is swallowed; entries added before the error
        // stay, and the sizeOfLists check below decides the outcome.
        try (InputStream in = new URL(serverXMLLocation).openStream()) {
            inSource = new InputSource(in);
            // The byte stream is decoded as UTF-8.
            inSource.setEncoding("UTF-8");
            pa.parse(inSource);
        } catch (Exception e) {
        }
        try (InputStream in = new URL(oneAppPromoLocation).openStream()) {
            inSource = new InputSource(in);
            inSource.setEncoding("UTF-8");
            pa.parse(inSource);
            Log.v("ONE_APP_TEST", "try()");
        } catch (Exception e) {
            // catch parse exception for one app parser
            oneAppExists = 0;
            Log.v("ONE_APP_TEST", "" + oneAppExists);
        }
        // Having no collected entries, whether from a failed download, an empty document or only
        // self-links, is reported as a message-less Exception.
        if (sizeOfLists == 0) {
            throw new Exception();
        }
    }

}
