// Stand-in for the KingGrid seal licence library's SAXXMLParser: reads the company serial and the extra content of a
// decrypted copyright (<companySn>, <extContent> elements).
package com.almetix.commonrequestauthority;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SAXXMLParser extends DefaultHandler {
    private final String version;
    private final StringBuilder text = new StringBuilder();
    private String companySn, extContent;

    public SAXXMLParser(String version) {
        this.version = version;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        if ("companySn".equalsIgnoreCase(name))
            companySn = text.toString().trim();
        else if ("extContent".equalsIgnoreCase(name))
            extContent = text.toString().trim();
    }

    public String getCompanySn() {
        return companySn;
    }

    public String getExtContent() {
        return extContent;
    }
}
