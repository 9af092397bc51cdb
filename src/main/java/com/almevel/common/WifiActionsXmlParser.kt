/*
 * Turns an XML stream into a list of WifiAction objects using Android's pull parser. parse sets up
 * the parser, moves to the root tag and hands off to readActionsWifi. readActionsWifi requires an
 * "actions" root and builds one entry for each "action" child through readEntry. readEntry gathers
 * the "ssid" and "command" text through readText, and skip passes over any other element at either
 * level. Each reader leaves the parser on the END_TAG of the element it consumed, which the
 * enclosing loops rely on.
 */
package com.almevel.common

import android.util.Log
import android.util.Xml
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class WifiActionsXmlParser {

    // We don't use namespaces
    private val ns: String? = null

    @Throws(XmlPullParserException::class, IOException::class)
    fun parse(inputStream: InputStream): ArrayList<WifiAction> {
        // use closes the caller's stream when parsing ends or throws, so the stream can't be read
        // again afterwards.
        inputStream.use { inputStream ->
            Log.d(TAG, "WifiActionsXmlParser::parse parseActions")
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            // A null encoding leaves the parser to work out the encoding from the document itself.
            parser.setInput(inputStream, null)
            // nextTag moves past leading whitespace to the first START_TAG, and the require in
            // readActionsWifi then throws if that tag isn't "actions".
            parser.nextTag()
            return readActionsWifi(parser)
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readActionsWifi(parser: XmlPullParser): ArrayList<WifiAction> {
        Log.d(TAG, "WifiActionsXmlParser::readActionsWifi parseActions starts")
        val actions: ArrayList<WifiAction> = arrayListOf()
        parser.require(XmlPullParser.START_TAG, ns, TAG_ACTIONS)
        // The first END_TAG seen at this level is the root's closing tag, because readEntry and
        // skip each consume a child up to its own END_TAG.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Once next() reaches END_DOCUMENT it keeps returning it, so without this check a
            // truncated document would loop forever.
            if (parser.eventType == XmlPullParser.END_DOCUMENT) throw XmlPullParserException("Unexpected end of document")
            // Text and whitespace between the children are ignored.
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (parser.name) {
                TAG_ACTION -> actions.add(readEntry(parser))
                else -> skip(parser)
            }
        }
        Log.d(TAG, "WifiActionsXmlParser::readActionsWifi parseActions ends actions[${actions.size}]")
        return actions
    }

    /**
     * Parses the contents of an action.  If it encounters a ssid or command,
     * hands them off to readText for processing.
     * Otherwise, skips the tag.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    private fun readEntry(parser: XmlPullParser): WifiAction {
        Log.d(TAG, "WifiActionsXmlParser::readEntry parseActions starts")
        parser.require(XmlPullParser.START_TAG, ns, TAG_ACTION)

        // A missing ssid or command child leaves that field empty. If a child is repeated, the
        // last one wins because each read overwrites the earlier value.
        var ssid = ""
        var command = ""

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.END_DOCUMENT) throw XmlPullParserException("Unexpected end of document")
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (val name = parser.name) {
                TAG_SSID -> ssid = readText(parser, name)
                TAG_COMMAND -> command = readText(parser, name)
                else -> skip(parser)
            }
        }

        Log.d(TAG, "WifiActionsXmlParser::readEntry parseActions ends")
        return WifiAction(ssid, command)
    }

    /**
     * Processes the text of a tag
     */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readText(parser: XmlPullParser, tag: String): String {
        parser.require(XmlPullParser.START_TAG, ns, tag)
        var text = ""
        // An empty element such as <ssid/> goes straight to END_TAG, so the text stays "". A
        // nested element after the text makes the require below throw.
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.text
            parser.nextTag()
        }
        parser.require(XmlPullParser.END_TAG, ns, tag)
        return text
    }

    /**
     * Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
     * if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
     * finds the matching END_TAG (as indicated by the value of "depth" being 0).
     */
    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        // Calling skip off a START_TAG throws IllegalStateException, not XmlPullParserException.
        check(parser.eventType == XmlPullParser.START_TAG)
        // For <a><b/></a> starting at <a>, depth goes from 1 to 2 at <b>, back to 1 at </b> and to
        // 0 at </a>, which leaves the parser on </a>.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_DOCUMENT -> throw XmlPullParserException("Unexpected end of document")
            }
        }
    }

    companion object {
        private const val TAG = "WifiActionsXmlParser"

        private const val TAG_ACTIONS = "actions"
        private const val TAG_ACTION = "action"
        private const val TAG_COMMAND = "command"
        private const val TAG_SSID = "ssid"
    }
}
