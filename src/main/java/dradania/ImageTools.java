package dradania;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ByteLookupTable;
import java.awt.image.ColorConvertOp;
import java.awt.image.IndexColorModel;
import java.awt.image.LookupOp;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageTools
{
  /******************************************************************************************
   * Grundlegende Konstanten
   ******************************************************************************************/
  static byte[] baILiadColors = new byte[]{(byte)0x00, (byte)0x11, (byte)0x22, (byte)0x33, (byte)0x44, (byte)0x55, (byte)0x66, (byte)0x77, (byte)0x88, (byte)0x99, (byte)0xAA, (byte)0xBB, (byte)0xCC, (byte)0xDD, (byte)0xEE, (byte)0xFF};   // Graustufen-Palette fuer das iLiad

  /******************************************************************************************
   * Grundlegende Methoden
   ******************************************************************************************/
  /* Skaliert ein Image zu den uebergebenen Werten
   * ---> Wichtig <---
   * Bei einem Bild mit Alpha-Kanal (z.B. PNG) muss man die Transparenz erst ueber replaceAlphaByColor() mit einer Farbe ersetzen (TYPE_INT_RGB)
   */
  public static BufferedImage scaleImage(BufferedImage imgSource, int nFitWidth, int nFitHeight)
  {
    if ((nFitWidth <= 0) || (nFitHeight <= 0))
    {
      throw new IllegalArgumentException("width and height must be larger than 0!");
    }

    int nImgWidth = imgSource.getWidth();
    int nImgHeight = imgSource.getHeight();

    double nImgRatio = 1d * nImgHeight / nImgWidth;
    double nFitRatio = 1d * nFitHeight / nFitWidth;

    int nWidth;
    int nHeight;

    // Wer ist "schmaler"?
    if (nImgRatio > nFitRatio)
    {
      // Hoehe bestimmt
      nHeight = nFitHeight;
      nWidth = (int)(nFitHeight / nImgRatio);
    } else
    {
      // Breite bestimmt
      nHeight = (int)(nFitWidth * nImgRatio);
      nWidth = nFitWidth;
    }

    // Nun kann das eigentliche Bild erzeugt werden (zentriert)
    int nXPos = (nFitWidth - nWidth) / 2;
    int nYPos = (nFitHeight - nHeight) / 2;

    // Das skalierte Bild
    Image imgScaled = imgSource.getScaledInstance(nWidth, nHeight, Image.SCALE_SMOOTH);

    // Das Zielbild in der gewuenschten Groesse
    BufferedImage biScaled = new BufferedImage(nFitWidth, nFitHeight, BufferedImage.TYPE_INT_ARGB);
    Graphics2D big = biScaled.createGraphics();

    big.drawImage(imgScaled, nXPos, nYPos, nWidth, nHeight, null);
    big.dispose();

    return biScaled;
  }

  /* Entfernt die Transparenz und setzt an deren Stelle eine Farbe
   */
  public static BufferedImage replaceAlphaByColor(BufferedImage imgSource, Color c)
  {
    int nWidth = imgSource.getWidth();
    int nHeight = imgSource.getHeight();

    // Neues Image dazwischen bauen
    BufferedImage biNew = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = biNew.createGraphics();
    g.setColor(c);
    g.fillRect(0, 0, nWidth, nHeight);
    g.drawImage(imgSource, 0, 0, nWidth, nHeight, null);
    g.dispose();

    // Und siehe da, es bleibt ein TYPE_INT_RGB Objekt zurueck.
    return biNew;
  }

  /* Negativ
   * funktioniert nicht auf 4BIT_GRAY
   */
  public static BufferedImage negative(BufferedImage imgSource)
  {
    byte reverse[] = new byte[256];

    // Die komplette Farbenpalette umdrehen
    for (int i = 0; i < reverse.length; i++)
    {
      reverse[i] = (byte)(0xFF - i);
    }

    ByteLookupTable lookupTable = new ByteLookupTable(0, reverse);                     // "Umschlagstabelle" positionsrichtig interpretieren
    LookupOp lop = new LookupOp(lookupTable, null);
    return lop.filter(imgSource, null);                        // und fertig
  }


  /* Macht ein RGB-Image zu einem 4BIT-Color Image (TYPE_BYTE_BINARY mit IndexColorModel)
   */
  public static BufferedImage convertTo4bitGrayScale(BufferedImage imgSource)
  {
    // Muss immer erst ein TYPE_BYTE_GRAY sein
    BufferedImage imgGray = convertToGrayScale(imgSource);

    // Das IndexColorModel fuer ein 4Bit Palettenbild
    IndexColorModel icm = new IndexColorModel(4, 16, baILiadColors, baILiadColors, baILiadColors);

    // Ein TYPE_BYTE_BINARY
    BufferedImage bi4Bit = new BufferedImage(imgSource.getWidth(), imgSource.getHeight(), BufferedImage.TYPE_BYTE_BINARY, icm);

    // Graphics um das Image herum
    Graphics2D g = bi4Bit.createGraphics();
    // Das Bild malen
    g.drawRenderedImage(imgGray, null);
    g.dispose();

    return bi4Bit;
  }

  /* Wandle ein RGB-Bild in ein Graustufen-Bild.
   */
  public static BufferedImage convertToGrayScale(BufferedImage imgSource)
  {

    int nWidth = imgSource.getWidth();
    int nHeight = imgSource.getHeight();

    // Das erzeugen wir gleich in Graustufen
    BufferedImage imgGray = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_BYTE_GRAY);

    // Hole den Zeichenraum
    WritableRaster raster = imgGray.getRaster().createCompatibleWritableRaster();
    for (int y = 0; y < nHeight; y++)
    {
      for (int x = 0; x < nWidth; x++)
      {
        // Den RGB Wert inkl. Alpha-Kanal
        int rgb = imgSource.getRGB(x, y);

        // RGB-Farben seperieren
        int r = (rgb & 0x00FF0000) >> 16;
        int g = (rgb & 0x0000FF00) >> 8;
        int b = (rgb & 0x000000FF);

        // Wir wandeln in Graustufen mit gewichteter Luminanz
        int gray = (int)((0.212671d * r) + (0.715160d * g) + (0.072169d * b));
        raster.setSample(x, y, 0, gray);
      }
    }

    imgGray.setData(raster);
    return imgGray;
  }

  /* Wandle ein RGB-Bild ueber die Bibliotheken.
   */
  public static BufferedImage convertToGrayScale_old(BufferedImage imgSource)
  {
    // Zuerst muss das Bild in Graustufen gewandelt werden
    BufferedImageOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
    return op.filter(imgSource, null);
  }

  // Zum Lesen und Schreiben ///////////////////////////////////////////////////

  /* Liest ein Bild ein und erzeugt ein Anpassbares Graphics2D BufferedImage (man kann z.B. Texte hineinmalen)
   */
  public static BufferedImage readImage(File file)
  {
    try
    {
      BufferedImage biOrg = ImageIO.read(file);
      // Unbekanntes Bildformat
      if (biOrg == null)
        return null;
      int w = biOrg.getWidth();
      int h = biOrg.getHeight();
      BufferedImage biNew = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = biNew.createGraphics();
      g.drawRenderedImage(biOrg, null);
      g.dispose();
      return biNew;
    } catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  /* Direktes Schreiben des Bildes
   * Parameter Pfad + Dateiname
   */
  public static boolean writeImage(BufferedImage img, String strFormat, String strFile)
  {
    try (FileOutputStream fos = new FileOutputStream(strFile))
    {
      return ImageIO.write(img, strFormat, fos);
    } catch (FileNotFoundException ex)
    {
      ex.printStackTrace();
    } catch (IOException ex)
    {
      ex.printStackTrace();
    }

    return false;
  }
}
