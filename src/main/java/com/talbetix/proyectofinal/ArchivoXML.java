/*
 * Saves an exam template as XML in the app's external files directory and reads it back. crearXML
 * turns each MiCasilla into a punto element with the box centre's x and y and its marcado flag. It
 * serialises the DOM to a string and hands it to writeToFile, which overwrites examen.xml.
 * getXYFromXml parses that same file and returns PointBool values in document order, so a template
 * must be written before it can be read. Failures are printed rather than thrown: the writer
 * reports them with false, the reader with a short or empty list.
 */
package com.talbetix.proyectofinal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.opencv.core.Point;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ArchivoXML {

    /**
     * The writer and the reader both use these constants for element names. Renaming one keeps
     * them consistent with each other, but files already written under the old name will no longer
     * match.
     */
    static final String EXAMEN = "examen";
    static final String PUNTO = "punto";
    static final String X = "x";
    static final String Y = "y";
    static final String TAMANO = "tamano";
    static final String FECHA = "fecha";
    static final String ASIGNATURA = "asignatura";
    static final String MARCADO = "marcado";
    String xmlFile;
    private List<MiCasilla> modeloExamen = new ArrayList<>();
    float distancia = 10f;


    /**
     * Point ids follow list order, and the reader returns points in that same order. Returns false
     * if building, serialising or writing the XML fails.
     */
    public static boolean crearXML(Context context, ArrayList<MiCasilla> modeloExamen) {
        String xmlString;
        try {
            DocumentBuilderFactory documentBuilderFacory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFacory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            //template examen como elemnto raiz.
            Element rootElement = document.createElement(EXAMEN);
            document.appendChild(rootElement);

            //punto modelo examen + marcado si o no.
            for (int i = 0; i < modeloExamen.size(); i++) {
                Point P1 = modeloExamen.get(i).getCentro();
                Boolean marcado = modeloExamen.get(i).isEstaMarcado();

                //elemento dentro de padre
                Element punto = document.createElement(PUNTO);
                // The id is only a label (punto0, punto1, ...). The reader ignores it and relies
                // on element order instead.
                punto.setAttribute("id","punto"+i);
                rootElement.appendChild(punto);

                Element x = document.createElement(X);
                punto.appendChild(x);
                // String.valueOf on the double keeps the decimal form, for example 112.0, which
                // Double.parseDouble in the reader turns back into the same value.
                x.appendChild(document.createTextNode(String.valueOf(P1.x)));

                Element y = document.createElement(Y);
                punto.appendChild(y);
                y.appendChild(document.createTextNode(String.valueOf(P1.y)));

                Element marca = document.createElement(MARCADO);
                punto.appendChild(marca);
                marca.appendChild(document.createTextNode(String.valueOf(marcado)));

            }

            //escribimos el template en el fichero XML
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trf = tf.newTransformer();
            Properties outFormat = new Properties();
            // The output is indented and carries an explicit version 1.0, UTF-8 declaration. The
            // reader trims every text value, so whitespace added by indenting does not affect
            // parsing.
            outFormat.setProperty(OutputKeys.INDENT, "yes");
            outFormat.setProperty(OutputKeys.METHOD, "xml");
            outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            outFormat.setProperty(OutputKeys.VERSION, "1.0");
            outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");
            trf.setOutputProperties(outFormat);
            DOMSource domSource = new DOMSource(document.getDocumentElement());
            // The XML is serialised to memory first, so a transform failure returns false before
            // the file on disk is touched.
            OutputStream output = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(output);
            trf.transform(domSource, result);
            xmlString = output.toString();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        }

        // This runs only once the XML string is complete, and the write's outcome becomes the
        // method's result.
        return writeToFile(context, xmlString);
    }

    /**
     * Returns false when the write throws; the IOException is printed.
     */
    private static boolean writeToFile(Context context, String data) {
        // The file always lives at examen.xml under the app-specific external directory, the same
        // fixed path getXYFromXml opens, so each save replaces the previous template.
        String path = context.getExternalFilesDir(null).getAbsolutePath();
        File file = new File(path + "/examen.xml");
        // try-with-resources closes the stream even when write throws. FileOutputStream truncates
        // an existing file before writing.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(data.getBytes());

        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns one PointBool per punto element, in file order. On a missing file or a parse error
     * the exception is printed and the list is returned as filled so far, which is empty when
     * parsing itself fails.
     */
    public static ArrayList<PointBool> getXYFromXml(Context context) {

        //respuesta del examen guardado. Array list de Points.
        ArrayList<PointBool> arrayList = new ArrayList<>();
        String path = context.getExternalFilesDir(null).getAbsolutePath();

        try (FileInputStream file = new FileInputStream(new File(path + "/examen.xml"))) {

            //instanciamos un parser xml y superamos el content.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(file);
            Element root = dom.getDocumentElement();//llegamos al examen

            // getElementsByTagName searches all descendants in document order, so the n-th punto
            // written by crearXML lands at index n.
            NodeList items = root.getElementsByTagName(PUNTO); //todos lo punto dentro de le nodo raiz (elemento examen)

            for (int i = 0; i < items.getLength(); i++) {

                Node punto = items.item(i);

                // Nodes from getElementsByTagName are elements, so this test passes for each one.
                // Index i therefore equals the list's current size whenever add(i, ...) runs
                // below.
                if (punto.getNodeType() == Node.ELEMENT_NODE) {

                    Element puntoElemento = (Element) punto;
                    NodeList puntoX = puntoElemento.getElementsByTagName(X);
                    // Only the first x child is read. Each punto must hold an x element with
                    // numeric text; otherwise the resulting NullPointerException or
                    // NumberFormatException leaves the method, since neither is caught below.
                    Element puntoXelemento = (Element) puntoX.item(0); //recupero X nodo de ese punto.
                    NodeList textoPuntoX = puntoXelemento.getChildNodes(); //texto incluido en el nodo

                    Double cordX = Double.parseDouble(textoPuntoX.item(0).getNodeValue().trim());

                    NodeList puntoY = puntoElemento.getElementsByTagName(Y);
                    Element puntoYelemento = (Element) puntoY.item(0);
                    Double cordY = Double.parseDouble(puntoYelemento.getChildNodes().item(0).getNodeValue().trim());

                    NodeList estaMarcado = puntoElemento.getElementsByTagName(MARCADO);
                    Element estaMarcadoelemento = (Element) estaMarcado.item(0);
                    NodeList textoEstaMarcado = estaMarcadoelemento.getChildNodes();
                    // parseBoolean yields true only for the text true in any letter case; anything
                    // else, such as yes or 1, reads as false.
                    Boolean estaMarca = Boolean.parseBoolean(textoEstaMarcado.item(0).getNodeValue().trim());



                    arrayList.add(i, new PointBool(new Point(cordX, cordY), estaMarca));

                }
            }


        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return arrayList;

    }
}
