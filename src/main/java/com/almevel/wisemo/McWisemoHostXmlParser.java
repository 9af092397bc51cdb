/*
 * Reads and rewrites the hostname attribute of the first naming element in a host XML
 * configuration file through a DOM parse of the whole file. Each call re-reads the file from the
 * stored path, so nothing is cached between calls. getHostName reports a hostname only when
 * naming_mode matches the allowed value; setHostName forces that mode before writing the new
 * hostname. Parse, configuration, transform and IO errors are logged and swallowed, never thrown
 * to the caller.
 */
package com.almevel.wisemo;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to parse Wisemo Host XML file and set the hostname to be displayed
 */
public class McWisemoHostXmlParser {

    private static final String TAG = "McWisemoHostXmlParser";

    /**
     * The only naming_mode value under which a hostname is read back; both methods compare it
     * case-insensitively.
     */
    private static final String VALID_NAMING_MODE = "naming_mode_enter_or_leave_blank";
    private static final String XML_ATTRIBUTE_HOSTNAME = "hostname";
    private static final String XML_ATTRIBUTE_NAMING_MODE = "naming_mode";
    private static final String XML_ELEMENT_NAMING = "naming";

    /**
     * Absolute path set once by the constructor and reused by both methods.
     */
    private String mXmlFileName;

    /**
     * Constructor
     *
     * @param xmlFileName host.xml file path
     */
    public McWisemoHostXmlParser(String xmlFileName) {
        mXmlFileName = xmlFileName;
        Log.i(TAG,"McWisemoHostXmlParser::Create parser for " + mXmlFileName);
    }

    /**
     * Returns null when the file is missing, fails to parse or has no naming element; returns ""
     * when the element exists but the mode differs or hostname is absent; otherwise returns the
     * hostname attribute's value.
     */
    public String getHostName() {
        String hostnameAttrib = null;

        if (new File(mXmlFileName).exists()) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            try {
                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc = db.parse("file://" + mXmlFileName);
                NodeList node = doc.getElementsByTagName(XML_ELEMENT_NAMING);

                // Only the first naming element is consulted; any later ones are ignored.
                if (node.getLength() != 0) {
                    // Switching from null to "" here marks that a naming element was found,
                    // letting callers tell a missing element from a blocked or absent name.
                    hostnameAttrib = "";
                    NamedNodeMap attributes = node.item(0).getAttributes();
                    if (attributes != null) {
                        Node namingMode = attributes.getNamedItem(XML_ATTRIBUTE_NAMING_MODE);
                        if (namingMode != null) {
                            /* Check permission to edit hostname */
                            if (namingMode.getNodeValue().equalsIgnoreCase(VALID_NAMING_MODE)) {
                                Node hostname = attributes.getNamedItem(XML_ATTRIBUTE_HOSTNAME);
                                if (hostname != null) {
                                    hostnameAttrib = hostname.getNodeValue();
                                }
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "McWisemoHostXmlParser::getHostName - Unable to get hostname: parser configuration error");
            } catch (SAXException e) {
                Log.e(TAG, "McWisemoHostXmlParser::getHostName - Unable to get hostname: parsing error");
            } catch (IOException e) {
                Log.e(TAG, "McWisemoHostXmlParser::getHostName - Unable to get hostname: IO error");
            }
        } else {
            Log.e(TAG, "McWisemoHostXmlParser::getHostName - Unable to get hostname: " + mXmlFileName + " doesn't exist");
        }
        Log.i(TAG, "McWisemoHostXmlParser::getHostName - Current host name: " + hostnameAttrib);
        return hostnameAttrib;
    }

    /**
     * Parses the file, forces the naming mode, replaces the hostname attribute and saves the
     * document over the same file, logging rather than throwing on any failure.
     */
    public void setHostName(String hostname) {
        try {
            if (new File(mXmlFileName).exists()) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc = db.parse("file://" + mXmlFileName);
                NodeList node = doc.getElementsByTagName(XML_ELEMENT_NAMING);

                if (node.getLength() != 0) {
                    /*
                     * Force the naming mode that allows a custom hostname
                     */
                    NamedNodeMap attributes = node.item(0).getAttributes();
                    if (attributes != null) {
                        Node namingMode = attributes.getNamedItem(XML_ATTRIBUTE_NAMING_MODE);

                        // With no naming_mode attribute, the node is cast to Element so the
                        // attribute can be added.
                        if (namingMode == null) {
                            Element element = (Element) node.item(0);
                            element.setAttribute(XML_ATTRIBUTE_NAMING_MODE, VALID_NAMING_MODE);
                        } else {
                            if (!namingMode.getNodeValue().equalsIgnoreCase(VALID_NAMING_MODE)) {
                                // On an attribute node, setTextContent replaces the attribute's
                                // value.
                                namingMode.setTextContent(VALID_NAMING_MODE);
                                Log.i(TAG, "McWisemoHostXmlParser::setHostName - Set mode: " + VALID_NAMING_MODE);
                            }
                        }

                        /*
                         * Set hostname and save the file
                         */
                        Node hostnameAttrib = attributes.getNamedItem(XML_ATTRIBUTE_HOSTNAME);
                        // The hostname attribute must already exist; it is never created. When it
                        // is missing nothing is written, so a naming_mode change made above is not
                        // saved either.
                        if (hostnameAttrib != null) {
                            hostnameAttrib.setTextContent(hostname);
                            Log.i(TAG, "McWisemoHostXmlParser::setHostName - Set hostname: " + hostname);
                            Transformer trans = TransformerFactory.newInstance().newTransformer();
                            // Serializes the entire DOM back to the original path, replacing the
                            // file's contents with the edited document.
                            trans.transform(new DOMSource(doc), new StreamResult(new File(mXmlFileName)));
                        } else {
                            Log.e(TAG, "McWisemoHostXmlParser::setHostName - Unable to find item: hostname");
                        }
                    }
                } else {
                    Log.e(TAG, "McWisemoHostXmlParser::setHostName - Unable to find attribute: naming_mode");
                }
            } else {
                Log.i(TAG, "McWisemoHostXmlParser::setHostName - Unable to set hostname: " + mXmlFileName + " doesn't exist");
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG,"McWisemoHostXmlParser::setHostName - Unable to get hostname: parser configuration error");
        } catch (TransformerException e) {
            Log.e(TAG,"McWisemoHostXmlParser::setHostName - Unable to get hostname: transformer error");
        } catch (SAXException e) {
            Log.e(TAG,"McWisemoHostXmlParser::setHostName - Unable to get hostname: parsing error");
        } catch (IOException e) {
            Log.e(TAG,"McWisemoHostXmlParser::setHostName - Unable to get hostname: IO error");
        }
    }
}
