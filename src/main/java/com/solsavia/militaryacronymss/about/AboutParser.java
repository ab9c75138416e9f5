/*
 * SAX handler that fills a list supplied by the caller with one AboutItem for each Changelog,
 * Translator, Faq or Library element. startElement creates the current item and maps that element
 * kind's attributes onto its fields. characters adds the text inside a Changelog element to the
 * subtitle as bullet lines. endElement appends the finished item to the list. The list is cleared
 * at startDocument, so parsing into the same list replaces its contents. A missing attribute makes
 * SAX getValue return null, so the matching field becomes null.
 */
package com.solsavia.militaryacronymss.about;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AboutParser extends DefaultHandler {
    public static final String TAG = "AboutParser";

    public static final String ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_VERSION = "version";
    public static final String ATTRIBUTE_LINK = "link";
    public static final String ATTRIBUTE_LANGUAGE = "language";
    public static final String ATTRIBUTE_AUTHOR = "author";
    public static final String ATTRIBUTE_QUESTION = "question";
    public static final String ATTRIBUTE_ANSWER = "answer";
    public static final String ATTRIBUTE_LICENSE = "license";
    public static final String ATTRIBUTE_COPYRIGHT = "copyright";
    public static final String ATTRIBUTE_DATE = "date";

    public static final String TAG_CHANGELOG = "Changelog";
    public static final String TAG_TRANSLATOR = "Translator";
    public static final String TAG_FAQ = "Faq";
    public static final String TAG_LIBRARY = "Library";

    /**
     * Owned by the caller and changed in place; AboutFragment reads it after Xml.parse returns.
     */
    private ArrayList<AboutItem> items;
    private Context context;
    private AboutItem currentItem;
    private boolean inChangelog;
    private boolean inElement;
    private boolean parsingFlag;

    public AboutParser(Context _context, ArrayList<AboutItem> _items) {
        super();
        items = _items;
        context = _context;
    }

    @Override
    public void startDocument() throws SAXException {
        items.clear();

        inChangelog = false;
        inElement = false;
        parsingFlag = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals(TAG_CHANGELOG)) {
            inElement = true;
            inChangelog = true;

            currentItem = new AboutItem();
            // The subtitle stays empty here and is built later from the element's text in
            // characters.
            currentItem.title = attributes.getValue(ATTRIBUTE_VERSION);
            currentItem.intent = attributes.getValue(ATTRIBUTE_LINK);
        } else if (localName.equals(TAG_TRANSLATOR)) {
            inElement = true;

            currentItem = new AboutItem();
            currentItem.title = attributes.getValue(ATTRIBUTE_LANGUAGE);
            currentItem.intent = attributes.getValue(ATTRIBUTE_LINK);
            currentItem.subTitle = attributes.getValue(ATTRIBUTE_AUTHOR);
        } else if (localName.equals(TAG_FAQ)) {
            inElement = true;

            currentItem = new AboutItem();
            currentItem.title = attributes.getValue(ATTRIBUTE_QUESTION);
            currentItem.subTitle = attributes.getValue(ATTRIBUTE_ANSWER);
        } else if (localName.equals(TAG_LIBRARY)) {
            inElement = true;

            currentItem = new AboutItem();
            currentItem.title = attributes.getValue(ATTRIBUTE_TITLE);
            currentItem.subTitle = attributes.getValue(ATTRIBUTE_AUTHOR);
            currentItem.extras.put(ATTRIBUTE_LINK, attributes.getValue(ATTRIBUTE_LINK));
            currentItem.extras.put(ATTRIBUTE_COPYRIGHT, attributes.getValue(ATTRIBUTE_COPYRIGHT));
            currentItem.extras.put(ATTRIBUTE_LICENSE, attributes.getValue(ATTRIBUTE_LICENSE));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Other element names are ignored, so nested markup inside an entry neither closes nor
        // adds an item.
        if (localName.equals(TAG_LIBRARY) || localName.equals(TAG_CHANGELOG) || localName.equals(TAG_FAQ) || localName.equals(TAG_TRANSLATOR)) {
            if(localName.equals(TAG_CHANGELOG)) {
                inChangelog = false;
            }

            items.add(currentItem);
            currentItem = null;
            inElement = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split text into several chunks, and each chunk is trimmed on its own. For
        // example, chunks "Fixed crash" then "Added search" give "- Fixed crash\n- Added search".
        String chars = (new String(ch, start, length)).trim();

        // Whitespace-only chunks and text outside Changelog elements are skipped.
        if (inChangelog && chars.length() > 0) {
            currentItem.subTitle += (currentItem.subTitle.isEmpty() ? "" : "\n") + "- " + chars;
        }
    }
}
