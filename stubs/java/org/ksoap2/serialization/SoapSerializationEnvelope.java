/*
 * Stand-in for kSOAP2's serialization envelope, which no registry here serves: writes the request
 * object as a SOAP 1.1 envelope and reads the answer's body element back as a SoapObject.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * only SOAP 1.1 is written
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Only the request element's name and namespace are written. Properties added to the
     * SoapObject are dropped, unlike kSOAP2, which serializes them as child elements.
     */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>"
                + "<n0:" + request.getName() + " xmlns:n0=\"" + request.getNamespace() + "\"/>"
                + "</v:Body></v:Envelope>";
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        Element body = firstElement(envelope.getElementsByTagNameNS(ENV, "Body").item(0));
        bodyIn = body == null ? null : read(body);
    }

    private static Object read(Element element) {
        if (firstElement(element) == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                object.addProperty(child.getLocalName(), read((Element) child));
            }
        }
        return object;
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }
}
