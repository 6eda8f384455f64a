/*
 * Runs the real MainFrame on screen and checks how choosing a source item and a cover image drives
 * the form fields, the preview and the files the create/save button writes. Every interaction with
 * Swing runs through onEdt, so component state is changed only on the event dispatch thread.
 * Private fields and the private setSource and setImage methods are reached by reflection through
 * field and call. Each test gets a new frame, built in open and disposed in close, and the
 * temporary directory holds the source items, the covers and the wrapped output.
 */
package dradania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives a real MainFrame on the display. setSource and setImage are called where Browse or a
 * drop would call them; everything else goes through the frame's own components.
 */
class MainFrameTest {

    @TempDir
    Path tmp;

    /**
     * Assigned on the event thread in open and read afterwards from the test thread; invokeAndWait
     * returning is what makes the assignment visible.
     */
    MainFrame frame;

    /**
     * Unlike Runnable, this allows checked exceptions, so reflective invokes and file writes can
     * run inside onEdt directly.
     */
    interface EdtAction {
        void run() throws Exception;
    }

    /**
     * invokeAndWait blocks until the action has finished, so assertions after it see the completed
     * state. A thrown exception is wrapped here, invokeAndWait rethrows it as
     * InvocationTargetException, and the test fails.
     */
    static void onEdt(EdtAction action) throws Exception {
        EventQueue.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    /** Writes a w x h PNG of one color and returns it. */
    static File image(Path dir, String name, int w, int h, int rgb) throws Exception {
        File file = dir.resolve(name).toFile();
        // Covers are written with ImageIO directly, so the input images do not depend on the
        // ImageTools code being tested.
        ImageIO.write(ImageToolsTest.filled(w, h, rgb), "png", file);
        return file;
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        // getDeclaredField finds only fields declared on MainFrame itself. Because the cast is
        // unchecked, a wrong T only fails as a ClassCastException where the result is used.
        Field f = MainFrame.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(frame);
    }

    void call(String method, Object path) throws Exception {
        // Only the single-String overload is looked up; passing path.toString() lets callers hand
        // in either a Path or a File.
        Method m = MainFrame.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        onEdt(() -> m.invoke(frame, path.toString()));
    }

    void click(String button) throws Exception {
        AbstractButton b = field(button);
        // doClick runs the button's action listeners synchronously, so the button's effects are
        // complete when onEdt returns.
        onEdt(b::doClick);
    }

    String text(String component) throws Exception {
        return this.<JTextComponent>field(component).getText();
    }

    boolean visible(String component) throws Exception {
        return this.<JComponent>field(component).isVisible();
    }

    ImageIcon preview() throws Exception {
        return (ImageIcon) this.<JLabel>field("lblImageExample").getIcon();
    }

    int previewRgb(int x, int y) throws Exception {
        // Assumes the preview icon wraps a BufferedImage. The mask drops alpha, so a transparent
        // band compares by its RGB bytes alone.
        return ((BufferedImage) preview().getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    boolean placeholderShown() throws Exception {
        // The placeholder is recognized by an icon description ending in the cross image resource
        // path; an icon with no description counts as a real preview.
        String description = preview().getDescription();
        return description != null && description.endsWith("/dradania/res/cross.png");
    }

    void assertSavedCover(int width, int height, int x, int y, int rgb) throws Exception {
        // The saved cover is always looked up in the Novel folder, so only tests whose source is
        // Novel.pdf call this.
        BufferedImage saved = ImageIO.read(tmp.resolve("Novel/cover.png").toFile());
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        assertEquals(rgb, saved.getRGB(x, y) & 0xFFFFFF);
    }

    @BeforeEach
    void open() throws Exception {
        onEdt(() -> {
            frame = new MainFrame();
            frame.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        // Disposing after each test keeps frames from piling up across tests.
        onEdt(() -> frame.dispose());
    }

    @Test
    void windowStartsWithoutSource() throws Exception {
        assertFalse(this.<AbstractButton>field("btnCreateManifest").isEnabled());
        assertFalse(visible("lblWarning"));
        assertFalse(visible("lblWarningIcon"));
        assertTrue(visible("chkResetPosition"));
        // With no cover chosen, the preview starts on the placeholder.
        assertTrue(placeholderShown());
    }

    @Test
    void choosingSourceSetsDefaultTitleAndWarning() throws Exception {
        // Only the last extension is dropped from the title, so archive.tar.gz becomes
        // archive.tar.
        Path novel = Files.writeString(tmp.resolve("archive.tar.gz"), "book");
        // A manifest.xml beside it that cannot be read names no item, so it is a new one.
        Files.writeString(tmp.resolve("manifest.xml"), "");
        call("setSource", novel);
        assertEquals("archive.tar", text("tfTitle"));
        assertTrue(visible("lblWarning"));
        // A new item has no stored reading position, so the reset checkbox is hidden, and the
        // button offers to create rather than save.
        assertFalse(visible("chkResetPosition"));
        assertTrue(this.<AbstractButton>field("btnCreateManifest").isEnabled());
        assertEquals("Create Manifest", this.<AbstractButton>field("btnCreateManifest").getText());

        Path comics = Files.createDirectory(tmp.resolve("Comics"));
        call("setSource", comics);
        // For a directory the title is the whole directory name, and the source field shows the
        // full path.
        assertEquals("Comics", text("tfTitle"));
        assertEquals(comics.toString(), text("tfSource"));

        // A source that does not exist disables the button and hides the new-item warning again.
        call("setSource", tmp.resolve("missing.pdf"));
        assertFalse(this.<AbstractButton>field("btnCreateManifest").isEnabled());
        assertFalse(visible("lblWarning"));
    }

    @Test
    void choosingCoverShowsPreviewOrPlaceholder() throws Exception {
        File cover = image(tmp, "cover.png", 20, 10, 0xFFFFFF);
        call("setImage", cover);
        assertEquals(cover.getPath(), text("tfImage"));
        // A 20x10 cover is previewed in the fixed 69x93 box.
        assertEquals(69, preview().getIconWidth());
        assertEquals(93, preview().getIconHeight());
        assertTrue(visible("lblImageExampleNote"));

        // A directory is not a usable image: the field is cleared and the placeholder returns.
        call("setImage", tmp);
        assertEquals("", text("tfImage"));
        assertTrue(placeholderShown());

        call("setImage", cover);
        JTextField tfImage = field("tfImage");
        // postActionEvent fires the field's action listeners the same way pressing Enter would. A
        // missing file clears the field, restores the placeholder and hides the preview note.
        onEdt(() -> {
            tfImage.setText(tmp.resolve("missing.png").toString());
            tfImage.postActionEvent();
        });
        assertEquals("", text("tfImage"));
        assertTrue(placeholderShown());
        assertFalse(visible("lblImageExampleNote"));
    }

    @Test
    void imageOptionsChangePreviewAndSavedCover() throws Exception {
        call("setSource", Files.writeString(tmp.resolve("Novel.pdf"), "book"));
        // The preview is gray by default: a pure red cover shows as the level 0x333333 in the
        // middle.
        call("setImage", image(tmp, "cover.png", 20, 10, 0xFF0000));
        // Letterboxed: row 0 is the transparent band, the middle is the picture.
        assertEquals(0x333333, previewRgb(34, 46));

        click("chkNegative");
        // The negative of 0x333333 is 0xCCCCCC.
        assertEquals(0xCCCCCC, previewRgb(34, 46));

        JComboBox<?> colors = field("cmbFillBackgroundColor");
        // The combo entry at index 5 gives the fill 0x555555 asserted below.
        onEdt(() -> colors.setSelectedIndex(5));
        click("chkFillBackground");
        // The fill comes after the negative, so the band keeps the chosen gray.
        assertEquals(0x555555, previewRgb(34, 0));
        assertEquals(0xCCCCCC, previewRgb(34, 46));

        click("chkImageConvertToGray");
        // Clicking toggles gray conversion off, so the negative of pure red, 0x00FFFF, now shows.
        assertEquals(0x00FFFF, previewRgb(34, 46));

        click("chkImageResize");
        // With resizing switched off the preview is still shown in the 93-high box, but the saved
        // cover below keeps its original 20x10 size.
        assertEquals(93, preview().getIconHeight());

        click("btnCreateManifest");
        // The saved cover is built with the same options as the preview, so its pixel is negative
        // and not gray.
        assertSavedCover(20, 10, 10, 5, 0x00FFFF);
    }

    @Test
    void createWrapsNewFile() throws Exception {
        Path novel = Files.writeString(tmp.resolve("Novel.pdf"), "book");
        call("setSource", novel);
        onEdt(() -> this.<JTextComponent>field("taDescription").setText("Line one\nLine two"));
        call("setImage", image(tmp, "cover.png", 20, 10, 0xFFFFFF));
        // The preview note has appeared; once the queued repack has run, the window must still
        // show the button row below it.
        onEdt(() -> frame.getContentPane().validate());
        AbstractButton create = field("btnCreateManifest");
        assertTrue(create.getY() + create.getHeight() <= frame.getContentPane().getHeight());
        click("btnCreateManifest");

        Path wrapped = tmp.resolve("Novel/Novel.pdf");
        // Creating moves the file into a new folder named after it without the extension, and the
        // source field then follows the moved file.
        assertFalse(Files.exists(novel));
        assertEquals("book", Files.readString(wrapped));
        assertEquals(wrapped.toString(), text("tfSource"));
        assertFalse(visible("lblWarning"));

        ILiadManifest manifest = new ILiadManifest(tmp.resolve("Novel/manifest.xml").toString());
        assertEquals("Novel", manifest.strTitle);
        assertEquals("Line one\nLine two", manifest.strDescription);
        // The manifest stores the cover and the start page by name only, relative to the new
        // folder.
        assertEquals("cover.png", manifest.strImage);
        assertEquals("Novel.pdf", manifest.strStartPage);
        assertTrue(Files.readString(tmp.resolve("Novel/manifest.xml")).matches("(?s).*<Date>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d</Date>.*"));

        // Resizing is on by default, so the saved cover takes the 69x93 box with the white picture
        // in its center.
        assertSavedCover(69, 93, 34, 46, 0xFFFFFF);

        // The wrapped item is saved in place from now on.
        assertEquals("Save Manifest", create.getText());
        // A second click saves in place and must not wrap the item again into Novel/Novel.
        click("btnCreateManifest");
        assertEquals("book", Files.readString(wrapped));
        assertFalse(Files.exists(tmp.resolve("Novel/Novel")));
    }

    @Test
    void createWrapsNewDirectory() throws Exception {
        Path comics = Files.createDirectory(tmp.resolve("Comics"));
        Files.writeString(comics.resolve("page1.jpg"), "page");
        call("setSource", comics);
        click("btnCreateManifest");

        // The directory's contents move into a dir_content subfolder. The temporary folder used
        // while moving them must be gone afterwards.
        assertEquals("page", Files.readString(tmp.resolve("Comics/dir_content/page1.jpg")));
        assertFalse(Files.exists(tmp.resolve("__temp_dir_DradaNia")));
        assertEquals(tmp.resolve("Comics/dir_content").toString(), text("tfSource"));
        ILiadManifest manifest = new ILiadManifest(tmp.resolve("Comics/manifest.xml").toString());
        assertEquals("Comics", manifest.strTitle);
        assertEquals("dir_content", manifest.strDirectoryContent);
        // A directory item records its content folder and leaves startpage empty.
        assertEquals("", manifest.strStartPage);
    }

    @Test
    void existingManifestIsLoadedAndSavedInPlace() throws Exception {
        Path dir = Files.createDirectory(tmp.resolve("Novel"));
        Path novel = Files.writeString(dir.resolve("Novel.pdf"), "book");
        File cover = image(dir, "cover.png", 20, 10, 0xFFFFFF);
        // The hand-written startpage is lowercase while the file is Novel.pdf, which shows that
        // loaded values are kept as stored and not rebuilt from the file name.
        Path manifestFile = Files.writeString(dir.resolve("manifest.xml"),
            "<package><metadata><dc-metadata><Title>Old</Title><Description>Old text</Description>"
            + "<Date>2026-01-02T15:04:05</Date></dc-metadata><y-metadata><image>cover.png</image>"
            + "<startpage>novel.pdf</startpage></y-metadata></metadata>"
            + "<last-location><pagenumber>17</pagenumber></last-location></package>");

        call("setSource", novel);
        assertEquals("Old", text("tfTitle"));
        assertEquals("Old text", text("taDescription"));
        // The cover name in the manifest is resolved against the manifest's folder, giving the
        // full path of the cover.
        assertEquals(cover.getPath(), text("tfImage"));
        assertEquals("Save Manifest", this.<AbstractButton>field("btnCreateManifest").getText());
        assertTrue(visible("chkResetPosition"));

        onEdt(() -> this.<JTextComponent>field("tfTitle").setText("New"));
        click("chkResetPosition");
        click("btnCreateManifest");

        assertEquals("book", Files.readString(novel));
        assertFalse(Files.exists(dir.resolve("Novel")));
        String xml = Files.readString(manifestFile);
        // Ticking reset writes the stored page number back as 1, replacing 17.
        assertTrue(xml.contains("<pagenumber>1</pagenumber>"));
        ILiadManifest manifest = new ILiadManifest(manifestFile.toString());
        assertEquals("New", manifest.strTitle);
        assertEquals("novel.pdf", manifest.strStartPage);
        // Values loaded from the manifest pass through the save unchanged unless edited.
        assertEquals("cover.png", manifest.strImage);
    }

    @Test
    void exitPostsWindowClosing() throws Exception {
        assertEquals(WindowConstants.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
        CountDownLatch closing = new CountDownLatch(1);
        onEdt(() -> {
            // Keeps the test JVM alive; the listener sees the same event that exits the program.
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    closing.countDown();
                }
            });
        });
        click("btnExit");
        // The closing event is delivered after doClick returns, so the test waits up to five
        // seconds for the listener.
        assertTrue(closing.await(5, TimeUnit.SECONDS));
    }
}
