package CydeDor.fax.faxUploadMgr;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.LogFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * The <code>FaxImageConvertor</code> class is responsible for converting a fax document to
 * the desired format: JPG or PDF
 */
public class FaxImageConvertor 
{

  /** The desired fax-image format */
  protected String m_format;

  /** The file reference, used to fetch the fax-image document */
  protected String m_fileReference;

  /**
   * The file reference names the stored fax document that is converted to JPG or PDF.
   */
  public FaxImageConvertor(String fileReference)
  {
    m_fileReference = fileReference;
    m_format = "JPG";
  }

  /**
   * Converts a fax image: the stored document is the folder of page images page&lt;n&gt;.png.
   * "JPG" writes page&lt;n&gt;.jpg beside each page, "PDF" writes fax.pdf with every page, one
   * page image per PDF page.
   * 
   * @param fileReference of the fax-image document 
   * @return set of converted fax images (Files); empty when nothing could be converted
   */
  public Set convertFaxImage(String fileReference)
  {
    Set converted = new LinkedHashSet();
    // page number -> page image file
    TreeMap pages = new TreeMap();
    File[] files = new File(fileReference).listFiles();
    for (int i = 0; files != null && i < files.length; i++)
    {
      String name = files[i].getName();
      if (name.startsWith("page") && name.endsWith(".png"))
      {
        try
        {
          pages.put(new Integer(name.substring(4, name.length() - 4)), files[i]);
        }
        catch (NumberFormatException e) { }
      }
    }
    try
    {
      if ("PDF".equalsIgnoreCase(m_format))
      {
        File pdf = new File(fileReference, "fax.pdf");
        PDDocument document = new PDDocument();
        try
        {
          for (Iterator it = pages.values().iterator(); it.hasNext();)
          {
            BufferedImage image = ImageIO.read((File) it.next());
            PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
            document.addPage(page);
            PDImageXObject pdfImage = LosslessFactory.createFromImage(document, image);
            PDPageContentStream content = new PDPageContentStream(document, page);
            content.drawImage(pdfImage, 0, 0, image.getWidth(), image.getHeight());
            content.close();
          }
          document.save(pdf);
        }
        finally
        {
          document.close();
        }
        converted.add(pdf);
      }
      else if ("JPG".equalsIgnoreCase(m_format))
      {
        for (Iterator it = pages.entrySet().iterator(); it.hasNext();)
        {
          Map.Entry entry = (Map.Entry) it.next();
          BufferedImage image = ImageIO.read((File) entry.getValue());
          // JPEG holds no alpha channel: draw the page on a white RGB image
          BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
          Graphics2D g = rgb.createGraphics();
          g.setColor(Color.WHITE);
          g.fillRect(0, 0, image.getWidth(), image.getHeight());
          g.drawImage(image, 0, 0, null);
          g.dispose();
          File jpg = new File(fileReference, "page" + entry.getKey() + ".jpg");
          ImageIO.write(rgb, "jpg", jpg);
          converted.add(jpg);
        }
      }
    }
    catch (Exception e)
    {
      String msg = "FaxImageConvertor: cannot convert " + fileReference + " to " + m_format + ": " + e;
      DebugOutput.println(msg, 2);
      LogFile.msg(msg);
    }
    return converted;
  }
}
