package dradania;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/* Die Klasse laedt die Metadaten einer iLiad-Manifest-Datei in Parameter und speichert diese wieder ab.
 * Es kann sich dabei um ein Verzeichnis- oder Dateimanifest handeln.
 * Die Metadaten muessen direkt nach dem Instanzieren oder ueber die properties-Variablen vorhanden sein.
 * Wenn man diese direkt setzt, werden die Daten nur nach save() in der Manifest-Datei uebernommen.
 */
public class ILiadManifest
{
  static final int MANIFEST_NO_TYPE = 0;
  static final int MANIFEST_FILE = 1;
  static final int MANIFEST_DIRECTORY = 2;

  // Parameter, die man lesen oder setzen kann.
  // Beachte die Nutzung in loadParametersFromManifest() und saveParametersToManifest()
  // Besonderheit bei den Zeilenumbruechen in strTitle und strDescription. Diese werden beim Speichern als '#####' zwischengespeichert
  public String strTitle = null;     // Buchname
  public String strDescription = null;  // Beschreibung
  public Date dDate = null;        // Erzeugungsdatum
  public String strStartPage = null; // Startseite nach dem Oeffnen des Buchs (nur bei Datei)
  public String strImage = null;     // Cover (nur bei Datei)
  public String strDirectoryContent = null; // beschreibt den Inhalt eines Verzeichnisses
  static final SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");// Zum Auslesen/Abspeichern im Manifest

  // Globale Variablen
  XPath xPath = XPathFactory.newInstance().newXPath(); // XPath Objekt
  private Document docManifestXml = null;      // Parsed Manifest.xml

  /* Empty Manifest Konstruktor. Inhalt laeuft komplett ueber Parameter
   */
  public ILiadManifest(int nManifestType)
  {
    // Leeres Manifest laden
    createEmptyDocument(nManifestType);
  }

  /* Standard Konstruktor. Wird nach dem Instanzieren zum Lesen oder Schreiben benutzt
   */
  public ILiadManifest()
  {
    // Das Datum
    dDate = new Date();
  }

  /* Konstruktor der Minimal-Fassung.
   * Handelt es sich um eine lesbare Datei, dann wird der Inhalt geladen
   */
  public ILiadManifest(String strManifestFile)
  {
    // Manifest.xml laden
    readFromFile(strManifestFile);
  }

  /* Prueft das Dokument, ergaenzt fehlende Tags und speichert es ab.
   */
  public boolean save(String fullPathFilename)
  {
    // Dokument pruefen. Ggf. erzeugen...
    if (!checkDocument())
      return false;

    // ...und abspeichern
    return writeToFile(fullPathFilename);
  }

  /* Bei Dateien wird innerhalb des Manifest.xml die aktuelle Leseposition gespeichert.
   * Diese wird hier auf Seite 1 zurueckgesetzt.
   * Achtung: Nur bei Dateien!
   */
  public void resetCurrentPosition()
  {
    if (docManifestXml == null)
      return;

    try
    {
      // Seitenzahl ermitteln
      Element ePosition = (Element)xPath.evaluate("/package/last-location/pagenumber", docManifestXml, XPathConstants.NODE);
      if (ePosition != null)
        ePosition.setTextContent("1"); // auf Seite 1 zuruecksetzen

    } catch (XPathExpressionException ex)
    {
      ex.printStackTrace();
    }

  }

  /* Erzeugt ein leeres Dokument mit den noetigen Tags
   * Params: MANIFEST_FILE oder MANIFEST_DIRECTORY
   */
  protected boolean createEmptyDocument(int nManifestType)
  {
    if ((nManifestType != MANIFEST_FILE) && (nManifestType != MANIFEST_DIRECTORY))
      return false;

    try
    {
      if (docManifestXml == null)
      {
        // XML-Dokument vorbereiten
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        docManifestXml = db.newDocument();
      } else
      {
        // Erstmal die Wurzel entfernen
        docManifestXml.removeChild(docManifestXml.getDocumentElement());
      }

      // Grundlegende Tags erzeugen <package>
      Element eRoot = docManifestXml.createElement("package");
      docManifestXml.appendChild(eRoot);

      // <metadata>
      Element eMetaData = docManifestXml.createElement("metadata");
      eRoot.appendChild(eMetaData);

      // <dc-metadata>  für Titel, Datum und Beschreibung
      Element eDcMetaData = docManifestXml.createElement("dc-metadata");
      eMetaData.appendChild(eDcMetaData);

      // Title und Description liegen im dc-metadata unterbaum
      eDcMetaData.appendChild(docManifestXml.createElement("Title"));
      eDcMetaData.appendChild(docManifestXml.createElement("Description"));
      eDcMetaData.appendChild(docManifestXml.createElement("Date")); // Aenderungsdatum

      // <y-metadata> fuer Startpage und Cover
      Element eYMetaData = docManifestXml.createElement("y-metadata");
      eMetaData.appendChild(eYMetaData);

      // Cover - Muss im y-metadata Unterbaum liegen
      eYMetaData.appendChild(docManifestXml.createElement("image"));

      switch (nManifestType)
      {
        case MANIFEST_FILE:
          // <startpage> (erstmal reserviert)
          eYMetaData.appendChild(docManifestXml.createElement("startpage"));
          break;
        case MANIFEST_DIRECTORY:
          // Bei Verzeichnissen ist alles in einem <directory>
          Element eDirectory = docManifestXml.createElement("directory");
          eRoot.appendChild(eDirectory);
          // <content> Tag in directory
          eDirectory.appendChild(docManifestXml.createElement("content"));
          break;
      }

      // Das Datum
      dDate = new Date();


      return true;
    } catch (ParserConfigurationException ex)
    {
      ex.printStackTrace();
      return false;
    }
  }

  /* Die Methode prueft das Dokument auf fehlende Tags. Wenn diese fehlen, dann werden welche angelegt anhand gesetzter Parameter
   */
  protected boolean checkDocument()
  {
    try
    {
      if (docManifestXml == null)
      {
        // XML-Dokument vorbereiten
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        docManifestXml = db.newDocument();
      }

      // Wurzel vorhanden?
      Element eRoot = (Element)xPath.evaluate("/package", docManifestXml, XPathConstants.NODE);
      if (eRoot == null)
        eRoot = (Element)docManifestXml.appendChild(docManifestXml.createElement("package"));

      // <metadata> vorhanden?
      Element eMetaData = (Element)xPath.evaluate("/package/metadata", docManifestXml, XPathConstants.NODE);
      if (eMetaData == null)
        eMetaData = (Element)eRoot.appendChild(docManifestXml.createElement("metadata"));

      // <dc-metadata> vorhanden?
      Element eDcMetaData = (Element)xPath.evaluate("/package/metadata/dc-metadata", docManifestXml, XPathConstants.NODE);
      if (eDcMetaData == null)
        eDcMetaData = (Element)eMetaData.appendChild(docManifestXml.createElement("dc-metadata"));

      // Title und Description vorhanden aber nur wenn nicht leer einfuegen?
      Element eTitle = (Element)xPath.evaluate("/package/metadata/dc-metadata/Title", docManifestXml, XPathConstants.NODE);
      if ((eTitle == null) && (strTitle != null) && (strTitle.length() > 0))
        eTitle = (Element)eDcMetaData.appendChild(docManifestXml.createElement("Title"));

      Element eDescription = (Element)xPath.evaluate("/package/metadata/dc-metadata/Description", docManifestXml, XPathConstants.NODE);
      if ((eDescription == null) && (strDescription != null) && (strDescription.length() > 0))
        eDescription = (Element)eDcMetaData.appendChild(docManifestXml.createElement("Description"));

      // Date vorhanden?
      Element eDate = (Element)xPath.evaluate("/package/metadata/dc-metadata/Date", docManifestXml, XPathConstants.NODE);
      if ((eDate == null) && (dDate != null))
        eDate = (Element)eDcMetaData.appendChild(docManifestXml.createElement("Date"));

      // <y-metadata> vorhanden?
      Element eYMetaData = (Element)xPath.evaluate("/package/metadata/y-metadata", docManifestXml, XPathConstants.NODE);
      if (eYMetaData == null)
        eYMetaData = (Element)eMetaData.appendChild(docManifestXml.createElement("y-metadata"));

      // Cover Liegt im y-metadata Unterbaum
      Element eImage = (Element)xPath.evaluate("/package/metadata/y-metadata/image", docManifestXml, XPathConstants.NODE);
      if ((eImage == null) && (strImage != null) && (strImage.length() > 0))
        eImage = (Element)eYMetaData.appendChild(docManifestXml.createElement("image"));

      // Startpage vorhanden aber nur wenn nicht leer einfuegen?
      Element eStartPage = (Element)xPath.evaluate("/package/metadata/y-metadata/startpage", docManifestXml, XPathConstants.NODE);
      if ((eStartPage == null) && (strStartPage != null) && (strStartPage.length() > 0))
        eStartPage = (Element)eYMetaData.appendChild(docManifestXml.createElement("startpage"));

      // Handelt es sich um ein Verzeichnis? Directory vorhanden?
      if ((strDirectoryContent != null) && (strDirectoryContent.length() > 0))
      {
        Element eDirectory = (Element)xPath.evaluate("/package/directory", docManifestXml, XPathConstants.NODE);
        if (eDirectory == null)
          eDirectory = (Element)eRoot.appendChild(docManifestXml.createElement("directory"));

        // Directory/Content vorhanden?
        Element eContent = (Element)xPath.evaluate("/package/directory/content", docManifestXml, XPathConstants.NODE);
        if (eContent == null)
          eContent = (Element)eDirectory.appendChild(docManifestXml.createElement("content"));
      }

      return true;
    } catch (DOMException ex)
    {
      ex.printStackTrace();
    } catch (XPathExpressionException ex)
    {
      ex.printStackTrace();
    } catch (ParserConfigurationException ex)
    {
      ex.printStackTrace();
    }

    return false;
  }



  /* Schreibt Dokument raus
   */
  protected boolean writeToFile(String strFullPathFilename)
  {
    try
    {
      // Parameter in die Knoten schreiben
      if (!saveParametersToManifest())
        return false;

      // Das Dokument normalisiere, lade mit indent XML aufwendig wieder ein und speichere es ab!
      docManifestXml.normalizeDocument();

      Source source = new DOMSource(docManifestXml);
      StringWriter writer = new StringWriter();
      Result result = new StreamResult(writer);

      TransformerFactory factory = TransformerFactory.newInstance();
      factory.setAttribute("indent-number", new Integer(4));

      Transformer transformer = factory.newTransformer();

      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(source, result);

      // Als UTF-8 abspeichern
      try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(strFullPathFilename), "UTF-8"))
      {
        // Die Zeilenumbruch-Marke '#####' (Title, Description) wird zu '&#10;'
        osw.write(writer.toString().replace("#####", "&#10;"));
      }
      return true;
    } catch (TransformerException te)
    {
      te.printStackTrace();
    } catch (IOException ioe)
    {
      // Bei unbekannten Kodierungen
      ioe.printStackTrace();
    }
    return false;
  }

  /* Parameter aus der XML-Datei in das Document-Objekt laden
   */
  protected boolean readFromFile(String strManifestXml)
  {
    // Dateiname vorhanden?
    if ((strManifestXml == null) || (strManifestXml.length() == 0))
      return false;

    try
    {
      // Datei oeffnen und einlesen
      File file = new File(strManifestXml);
      if (!file.exists())
        return false;

      String strManifestText = readTextFile(strManifestXml);

      strManifestText = strManifestText.trim();
      // Zeilenenden entfernen
      strManifestText = strManifestText.replaceAll("[ \t\r\n]+", " ");
      strManifestText = strManifestText.replaceAll("> <", "><");
      // Umwandeln von &#13; auf &#10;
      strManifestText = strManifestText.replace("&#13;", "&#10;");

      // XML-Dokument vorbereiten
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Keine externen Entitaeten aufloesen
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      // Dokument laden
      docManifestXml = db.parse(new InputSource(new StringReader(strManifestText)));
      // Normalisiere Abstaende etc
      docManifestXml.getDocumentElement().normalize();

      // Parameter in Klassenglobalen Variablen
      return loadParametersFromManifest(docManifestXml);
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /* Kopiert die Parameter in die entsprechenden Knoenten
   */
  private boolean saveParametersToManifest()
  {
    try
    {
      Node node = null;

        // <Title>. Zeilenumbrueche werden als ##### zwischengespeichert
      node = (Node)xPath.evaluate("/package/metadata/dc-metadata/Title", docManifestXml, XPathConstants.NODE);
      if ((node != null) && (strTitle != null)) node.setTextContent(strTitle.replace("\n", "#####"));

      node = (Node)xPath.evaluate("/package/metadata/dc-metadata/Description", docManifestXml, XPathConstants.NODE);
      if ((node != null) && (strDescription != null)) node.setTextContent(strDescription.replace("\n", "#####"));

      node = (Node)xPath.evaluate("/package/metadata/dc-metadata/Date", docManifestXml, XPathConstants.NODE);
      if ((node != null) && (dDate != null)) node.setTextContent(sdfDateFormat.format(dDate));

      node = (Node)xPath.evaluate("/package/metadata/y-metadata/startpage", docManifestXml, XPathConstants.NODE);
      if (node != null) node.setTextContent(strStartPage);

      node = (Node)xPath.evaluate("/package/metadata/y-metadata/image", docManifestXml, XPathConstants.NODE);
      if (node != null) node.setTextContent(strImage);

      node = (Node)xPath.evaluate("/package/directory/content", docManifestXml, XPathConstants.NODE);
      if (node != null) node.setTextContent(strDirectoryContent);

      return true;
    } catch (XPathExpressionException ex)
    {
      ex.printStackTrace();
    }

    return false;
  }

  /* Liest die Parameter aus den entsprechenden Knoenten
   */
  private boolean loadParametersFromManifest(Document docManifestXml)
  {
    try
    {
      Object xResult = null;

          strTitle = (String)xPath.evaluate("/package/metadata/dc-metadata/Title/text()", docManifestXml, XPathConstants.STRING);
          strDescription = (String)xPath.evaluate("/package/metadata/dc-metadata/Description/text()", docManifestXml, XPathConstants.STRING);
          xResult = xPath.evaluate("/package/metadata/dc-metadata/Date/text()", docManifestXml, XPathConstants.STRING);
          if (xResult != null)
          {
            try
            {
              dDate = sdfDateFormat.parse((String)xResult);
            } catch (ParseException pe)
            {
            } // Ungueltiges Datum wird ignoriert
          }
          strStartPage = (String)xPath.evaluate("/package/metadata/y-metadata/startpage/text()", docManifestXml, XPathConstants.STRING);
          strImage = (String)xPath.evaluate("package/metadata/y-metadata/image/text()", docManifestXml, XPathConstants.STRING);
          strDirectoryContent = (String)xPath.evaluate("/package/directory/content/text()", docManifestXml, XPathConstants.STRING);
          // Keine Werte gelesen? Das kann auch sein, aber hier auch erst mal nicht wichtig.
          return true;
    } catch (XPathExpressionException ex)
    {
      ex.printStackTrace();
    }

    return false;
  }

  /* Liest eine Textdatei ein
   */
  private static String readTextFile(String fullPathFilename)
  {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fullPathFilename), "UTF-8")))
    {
      StringBuffer sb = new StringBuffer(1024);
      char[] chars = new char[1024];
      int numRead = 0;
      while ((numRead = reader.read(chars)) > -1)
        sb.append(chars, 0, numRead);

      return sb.toString();
    } catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    return null;
  }



  /*******************************************************************************************************************************************************************
  Tags in Kleinbuchstaben wandeln *******************************************************************************************************************/
  // Konstanten
  static final Pattern TagsPattern = Pattern.compile("\\</?[a-zA-Z\\-]+ ?/?\\>", Pattern.CANON_EQ | Pattern.MULTILINE);

  /* Wandelt alle Tags im Text in Kleinbuchstaben um
   */
  private static String replaceTagsWithLowerCase(String strSource)
  {
    StringBuffer sbSource = new StringBuffer();
    Matcher TagMatcher = TagsPattern.matcher(strSource);

    // Ersetze alle Treffer
    while (TagMatcher.find())
    {
      TagMatcher.appendReplacement(sbSource, TagMatcher.group().toLowerCase());
    }
    TagMatcher.appendTail(sbSource);

    return sbSource.toString();
  }
} // Klassenende
