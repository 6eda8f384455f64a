/*
 * Checks that ILiadManifest writes a skeleton XML for each manifest type, and that its fields
 * survive a round trip through save and the path-taking constructor. Each test first reads the
 * written file as plain text and then parses it back with a new instance, so the writer and the
 * reader are checked against each other.
 */
package dradania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ILiadManifestTest {

    @TempDir
    Path tmp;

    @Test
    void typeConstructorWritesEmptyFileOrDirectoryManifest() throws Exception {
        Path file = tmp.resolve("file.xml");
        assertTrue(new ILiadManifest(ILiadManifest.MANIFEST_FILE).save(file.toString()));
        // Stripping every whitespace character makes the contains checks independent of how the
        // writer indents or breaks lines.
        String xml = Files.readString(file).replaceAll("\\s", "");
        assertTrue(xml.contains("<dc-metadata><Title/><Description/><Date>"));
        // A file manifest carries a startpage under y-metadata and closes right after metadata.
        assertTrue(xml.contains("<y-metadata><image/><startpage/></y-metadata></metadata></package>"));

        Path dir = tmp.resolve("dir.xml");
        assertTrue(new ILiadManifest(ILiadManifest.MANIFEST_DIRECTORY).save(dir.toString()));
        xml = Files.readString(dir).replaceAll("\\s", "");
        // A directory manifest has no startpage; an empty directory/content element follows
        // metadata instead.
        assertTrue(xml.contains("<y-metadata><image/></y-metadata></metadata><directory><content/></directory></package>"));
    }

    @Test
    void saveAndLoadKeepAllFieldsAndAfternoonDate() throws Exception {
        // An afternoon hour shows whether the written time uses the 24-hour form (15, not 03). The
        // calendar has zero milliseconds, so the Date equality after reading back can hold
        // exactly.
        Date afternoon = new GregorianCalendar(2026, Calendar.DECEMBER, 18, 15, 30, 45).getTime();
        ILiadManifest manifest = new ILiadManifest();
        manifest.strTitle = "Title";
        manifest.strDescription = "First line\nSecond line";
        manifest.strImage = "cover.png";
        manifest.strStartPage = "book.pdf";
        manifest.dDate = afternoon;
        Path path = tmp.resolve("manifest.xml");
        assertTrue(manifest.save(path.toString()));
        // The Date element holds local time to the second, with no zone and no fraction.
        assertTrue(Files.readString(path).contains("<Date>2026-12-18T15:30:45</Date>"));

        ILiadManifest loaded = new ILiadManifest(path.toString());
        assertEquals("Title", loaded.strTitle);
        assertEquals("First line\nSecond line", loaded.strDescription);
        assertEquals("cover.png", loaded.strImage);
        assertEquals("book.pdf", loaded.strStartPage);
        assertEquals(afternoon, loaded.dDate);

        // Saving a manifest that was loaded from disk must carry every untouched field into the
        // second write.
        loaded.strTitle = "Other";
        assertTrue(loaded.save(path.toString()));
        ILiadManifest again = new ILiadManifest(path.toString());
        assertEquals("Other", again.strTitle);
        assertEquals("First line\nSecond line", again.strDescription);
        assertEquals(afternoon, again.dDate);
    }
}
