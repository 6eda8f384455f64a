/*
 * Swing window for picking a file or directory, editing its manifest (title, description and
 * image), and writing that manifest as manifest.xml beside the content. setSource looks in the
 * chosen item's parent directory for a manifest.xml that already names the item, and sets
 * imCurrentManifest, strCurrentManifest and isExistingManifest to match. The create/save handler
 * reads those three fields: for a new manifest it first wraps the item in a directory named after
 * it, then writes the processed image and the manifest there. setImage applies the same image
 * options (negative, background fill, grayscale) to a 69 x 93 preview that the save path applies
 * to the stored image. Dropping a file on the source or image field goes through the same
 * setSource and setImage calls as the Browse buttons.
 */
package dradania;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Main frame, which is also the drop listener for both drop targets created in the constructor.
 */
public class MainFrame extends javax.swing.JFrame implements DropTargetListener {

    /**
     * Sixteen gray levels 17 apart (index n has all three channels at 17 * n, e.g. index 5 gives
     * 85). Both background-fill paths look up a color by
     * cmbFillBackgroundColor.getSelectedIndex(), so this order must match the combo box entries
     * one to one.
     */
    final Color[] iLiadColors = {new Color(  0,   0,   0), //#000000
                                 new Color( 17,  17,  17), //#111111
                                 new Color( 34,  34,  34), //#222222
                                 new Color( 51,  51,  51), //#333333
                                 new Color( 68,  68,  68), //#444444
                                 new Color( 85,  85,  85), //#555555
                                 new Color(102, 102, 102), //#666666
                                 new Color(119, 119, 119), //#777777
                                 new Color(136, 136, 136), //#888888
                                 new Color(153, 153, 153), //#999999
                                 new Color(170, 170, 170), //#AAAAAA
                                 new Color(187, 187, 187), //#BBBBBB
                                 new Color(204, 204, 204), //#CCCCCC
                                 new Color(221, 221, 221), //#DDDDDD
                                 new Color(238, 238, 238), //#EEEEEE
                                 new Color(255, 255, 255)};//#FFFFFF

    /**
     * Null until setSource has accepted an existing path; the create handler returns at once while
     * it is null.
     */
    ILiadManifest imCurrentManifest;
    /**
     * Absolute path of the manifest.xml to write. For an existing manifest setSource sets it; for
     * a new one the create handler computes it after wrapping the source.
     */
    String strCurrentManifest;
    /**
     * True when the parent directory's manifest.xml names the current source as its start page
     * (file) or directory content (directory). It selects between the wrap-and-move path and the
     * save-in-place path.
     */
    boolean isExistingManifest;
    /**
     * Kept so drop() can tell by identity whether the drop landed on the source field or the image
     * field.
     */
    DropTarget dtSource;
    DropTarget dtImage;

    /** Creates new form MainFrame */
    public MainFrame() {
        // Must run first: every component field below is null until initComponents creates it.
        initComponents();

        // Starts in the "no source yet" state: no move warning (so the reset-position checkbox
        // shows), no preview note, and no create button until setSource accepts a path.
        showWarning(false);
        lblImageExampleNote.setVisible(false);
        btnCreateManifest.setEnabled(false);

        // Both targets share this frame as listener; drop() routes by comparing the event source
        // with these two fields.
        dtSource = new DropTarget(tfSource, this);
        dtImage = new DropTarget(tfImage, this);
    }

    /**
     * The warning and the reset-position checkbox share one row and are shown as alternatives. The
     * warning marks a source that will be moved into a new directory, and the checkbox only
     * affects saving an existing manifest.
     */
    protected void showWarning(boolean bShow) {
        lblWarningIcon.setVisible(bShow);
        lblWarning.setVisible(bShow);
        chkResetPosition.setVisible(!bShow);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Generated form setup: creates every component, wires each listener to its handler, and
        // lays out the source panel, the manifest panel and the bottom button row with
        // GroupLayout.
        pnlSource = new JPanel();
        lblSourceNote = new JLabel();
        lblSource = new JLabel();
        tfSource = new JTextField();
        btnSource = new JButton();
        pnlManifest = new JPanel();
        lblTitle = new JLabel();
        lblDescription = new JLabel();
        lblIcon = new JLabel();
        tfTitle = new JTextField();
        scrDescription = new JScrollPane();
        taDescription = new JTextArea();
        tfImage = new JTextField();
        btnImage = new JButton();
        chkImageResize = new JCheckBox();
        chkImageConvertToGray = new JCheckBox();
        chkFillBackground = new JCheckBox();
        cmbFillBackgroundColor = new JComboBox();
        chkNegative = new JCheckBox();
        lblImageExample = new JLabel();
        lblImageExampleNote = new JLabel();
        lblWarningIcon = new JLabel();
        lblWarning = new JLabel();
        chkResetPosition = new JCheckBox();
        btnCreateManifest = new JButton();
        btnExit = new JButton();

        // Closing the window exits the JVM; btnExit reaches the same exit by posting a
        // WINDOW_CLOSING event.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("iLiad Manifest Creator");
        setResizable(false);

        pnlSource.setBorder(BorderFactory.createTitledBorder("Source"));

        // The warning matches the create handler: a directory without a matching manifest is
        // always moved into a new wrapping directory of the same name.
        lblSourceNote.setText("<html>Note: If you want to edit a manifest for a directory, make sure to select the directory containing the actual content (NOT the wrapping directory - or it will be wrapped again).</html>");

        lblSource.setLabelFor(tfSource);
        lblSource.setText("Source:");

        btnSource.setText("Browse...");
        btnSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSourceActionPerformed(evt);
            }
        });

        GroupLayout pnlSourceLayout = new GroupLayout(pnlSource);
        pnlSource.setLayout(pnlSourceLayout);
        pnlSourceLayout.setHorizontalGroup(
            pnlSourceLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlSourceLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlSourceLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, lblSourceNote, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
                    .add(pnlSourceLayout.createSequentialGroup()
                        .add(lblSource)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(tfSource, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSource)))
                .addContainerGap())
        );
        pnlSourceLayout.setVerticalGroup(
            pnlSourceLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlSourceLayout.createSequentialGroup()
                .add(lblSourceNote)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlSourceLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tfSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(btnSource)
                    .add(lblSource))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlManifest.setBorder(BorderFactory.createTitledBorder("Manifest"));

        lblTitle.setLabelFor(tfTitle);
        lblTitle.setText("Title:");

        lblDescription.setLabelFor(taDescription);
        lblDescription.setText("Description:");

        lblIcon.setLabelFor(tfImage);
        lblIcon.setText("Image:");

        scrDescription.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        taDescription.setColumns(20);
        taDescription.setFont(new Font("Tahoma", Font.PLAIN, 11));
        taDescription.setRows(3);
        taDescription.setMargin(new Insets(1, 5, 2, 4));
        scrDescription.setViewportView(taDescription);

        // Fires when Enter is pressed in the image field, so a typed path is loaded and previewed.
        tfImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tfImageActionPerformed(evt);
            }
        });

        btnImage.setText("Browse...");
        btnImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImageActionPerformed(evt);
            }
        });

        // Affects only the saved image; setImage always scales the preview to 69 x 93 whatever
        // this says.
        chkImageResize.setSelected(true);
        chkImageResize.setText("Resize to 69 x 93 pixels");
        chkImageResize.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkImageResize.setMargin(new Insets(0, 0, 0, 0));

        chkImageConvertToGray.setSelected(true);
        chkImageConvertToGray.setText("Convert to ILiad grayscale");
        chkImageConvertToGray.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkImageConvertToGray.setMargin(new Insets(0, 0, 0, 0));
        chkImageConvertToGray.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkImageConvertToGrayActionPerformed(evt);
            }
        });

        chkFillBackground.setText("Fill background with");
        chkFillBackground.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkFillBackground.setMargin(new Insets(0, 0, 0, 0));
        chkFillBackground.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkFillBackgroundActionPerformed(evt);
            }
        });

        // Sixteen entries in the same order as iLiadColors; the selected index is used directly as
        // the array index.
        cmbFillBackgroundColor.setModel(new DefaultComboBoxModel(new String[] { "#000000 (Black)", "#111111", "#222222", "#333333", "#444444", "#555555 (Dark Grey)", "#666666", "#777777", "#888888", "#999999", "#AAAAAA (Light Grey)", "#BBBBBB", "#CCCCCC", "#DDDDDD", "#EEEEEE", "#FFFFFF (White)" }));
        cmbFillBackgroundColor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmbFillBackgroundColorActionPerformed(evt);
            }
        });

        chkNegative.setText("Negative");
        chkNegative.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkNegative.setMargin(new Insets(0, 0, 0, 0));
        chkNegative.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkNegativeActionPerformed(evt);
            }
        });

        lblImageExample.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder shown when no valid image is set; setImage puts the same resource back when
        // it clears the image.
        lblImageExample.setIcon(new ImageIcon(getClass().getResource("/dradania/res/cross.png")));
        lblImageExample.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 255)));
        // Fixed at 69 x 93, the size setImage scales the preview to, so the preview fills the
        // label exactly.
        lblImageExample.setMaximumSize(new Dimension(69, 93));
        lblImageExample.setMinimumSize(new Dimension(69, 93));
        lblImageExample.setPreferredSize(new Dimension(69, 93));

        lblImageExampleNote.setText("<html>Note: the image preview is  the 69 x 93 px format.</html>");

        GroupLayout pnlManifestLayout = new GroupLayout(pnlManifest);
        pnlManifest.setLayout(pnlManifestLayout);
        pnlManifestLayout.setHorizontalGroup(
            pnlManifestLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlManifestLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlManifestLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblTitle)
                    .add(lblDescription)
                    .add(lblIcon))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlManifestLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, scrDescription, GroupLayout.DEFAULT_SIZE, 477, Short.MAX_VALUE)
                    .add(tfTitle, GroupLayout.DEFAULT_SIZE, 477, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, pnlManifestLayout.createSequentialGroup()
                        .add(pnlManifestLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, pnlManifestLayout.createSequentialGroup()
                                .add(lblImageExample, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pnlManifestLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(chkNegative)
                                    .add(pnlManifestLayout.createSequentialGroup()
                                        .add(chkFillBackground)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(cmbFillBackgroundColor, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE))
                                    .add(chkImageResize)
                                    .add(chkImageConvertToGray))
                                .add(47, 47, 47))
                            .add(tfImage, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnImage))
                    .add(lblImageExampleNote, GroupLayout.PREFERRED_SIZE, 254, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        pnlManifestLayout.setVerticalGroup(
            pnlManifestLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlManifestLayout.createSequentialGroup()
                .add(pnlManifestLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblTitle)
                    .add(tfTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlManifestLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblDescription)
                    .add(scrDescription, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlManifestLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tfImage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblIcon)
                    .add(btnImage))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlManifestLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlManifestLayout.createSequentialGroup()
                        .add(chkImageResize)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(chkImageConvertToGray)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlManifestLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(chkFillBackground)
                            .add(cmbFillBackgroundColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(chkNegative))
                    .add(lblImageExample, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblImageExampleNote, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        lblWarningIcon.setIcon(new ImageIcon(getClass().getResource("/dradania/res/exclamation.png")));

        lblWarning.setText("This will cause the file/directory to be moved to a subdirectory!");

        chkResetPosition.setText("Reset current position");
        chkResetPosition.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkResetPosition.setMargin(new Insets(0, 0, 0, 0));

        btnCreateManifest.setText("Create manifest");
        btnCreateManifest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCreateManifestActionPerformed(evt);
            }
        });

        btnExit.setText("Exit");
        btnExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExitActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlManifest, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlSource, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(10, 10, 10)
                                .add(lblWarningIcon)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(lblWarning)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(chkResetPosition)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .add(layout.createSequentialGroup()
                                .add(btnCreateManifest)
                                .addPreferredGap(LayoutStyle.RELATED)))
                        .add(btnExit)))
                .addContainerGap())
        );

        // Gives the two bottom buttons the same width, whatever their labels say.
        layout.linkSize(new Component[] {btnCreateManifest, btnExit}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(pnlSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlManifest, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblWarningIcon)
                    .add(lblWarning)
                    .add(chkResetPosition))
                .addPreferredGap(LayoutStyle.RELATED, 20, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnExit)
                    .add(btnCreateManifest))
                .addContainerGap())
        );

        // Sizes the window to the preferred sizes just set; setImage repeats this when the preview
        // area changes.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void tfImageActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tfImageActionPerformed
        // setImage clears the field and shows the placeholder when the typed text isn't an
        // existing file.
        setImage(tfImage.getText());
    }//GEN-LAST:event_tfImageActionPerformed

    private void cmbFillBackgroundColorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbFillBackgroundColorActionPerformed
        // The combo color is used only while background fill is on, so the preview is rebuilt only
        // then.
        if(chkFillBackground.isSelected()) {
            setImage(tfImage.getText());
        }
    }//GEN-LAST:event_cmbFillBackgroundColorActionPerformed

    private void chkNegativeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkNegativeActionPerformed
        // Each image option triggers a full rebuild of the preview from the file on disk, not a
        // change to the current preview.
        setImage(tfImage.getText());
    }//GEN-LAST:event_chkNegativeActionPerformed

    private void chkFillBackgroundActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkFillBackgroundActionPerformed
        setImage(tfImage.getText());
    }//GEN-LAST:event_chkFillBackgroundActionPerformed

    private void chkImageConvertToGrayActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkImageConvertToGrayActionPerformed
        setImage(tfImage.getText());
    }//GEN-LAST:event_chkImageConvertToGrayActionPerformed

    private void btnCreateManifestActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCreateManifestActionPerformed
        // No source has been accepted yet; the button is disabled in that state, so this only
        // guards direct calls.
        if(imCurrentManifest == null) {
            return;
        }
        if(isExistingManifest && strCurrentManifest == null) {
            return; // This should NEVER happen -> if, then imCurrentManifest should be == null, too...
        }

        // Prepare the source file/directory
        File fileSource = new File(tfSource.getText());
        // The source can disappear between selection and this click; nothing is changed on disk in
        // that case.
        if(!fileSource.exists()) {
            // Should NEVER happen.
            return;
        }

        // For an existing manifest this keeps the entry name already stored in it. The
        // new-manifest branch below always replaces it with the name the source will have inside
        // its wrapping directory.
        String strContentSrc = fileSource.isFile() ? imCurrentManifest.strStartPage : imCurrentManifest.strDirectoryContent;
        File dirWithContent = null;
        if(!isExistingManifest) {
            // A file is wrapped in a sibling directory named after it without its extension. For
            // example, /books/Novel.pdf gives /books/Novel/, the file moves to
            // /books/Novel/Novel.pdf, and the manifest is /books/Novel/manifest.xml.
            if(fileSource.isFile()) {
                // Create the file's title directory
                dirWithContent = new File(fileSource.getParent() + File.separator + getFileTitle(fileSource) + File.separator);
                strContentSrc = fileSource.getName();
            }
            else {
                // A directory is wrapped under its own path. /books/Comics is first renamed to
                // /books/__temp_dir_DradaNia, then /books/Comics/ is created again,
                // and the old contents end up in /books/Comics/dir_content.
                dirWithContent = new File(fileSource.getAbsolutePath() + File.separator);
                strContentSrc = "dir_content";
                // Rename the source dir to a temp dir
                File fileTempDir = new File(dirWithContent.getParentFile(), "__temp_dir_DradaNia");
                // Renaming first frees the original path, so the wrapping directory can be created
                // with the same name.
                if(!fileSource.renameTo(fileTempDir)) {
                    JOptionPane.showMessageDialog(this, "Error while moving the directory", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Set fileSource to this new temp dir, so its old path is free for the wrapping dir
                fileSource = fileTempDir;
            }
            // Set the new manifest path
            strCurrentManifest = new File(dirWithContent, "manifest.xml").getAbsolutePath();

            // Move the source into the new title dir by renaming it
            File fileSourceMoved = new File(dirWithContent, strContentSrc);
            // mkdirs returns false when the directory already exists as well as when creation
            // fails. A file whose title directory is already present therefore stops here with an
            // error, before anything is moved.
            if(!fileSourceMoved.getParentFile().mkdirs()) {
                JOptionPane.showMessageDialog(this, "Error while creating the new directory", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Moves the source into the wrapping directory by renaming it; renameTo reports
            // failure only through its false return value.
            if(!fileSource.renameTo(fileSourceMoved)) {
                JOptionPane.showMessageDialog(this, "Error while moving directory", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Reset the warning icon
            showWarning(false);
            // Set the new source dir
            tfSource.setText(fileSourceMoved.getAbsolutePath());
            // Set the fileSource pointing to the new directory
            fileSource = fileSourceMoved;
            // The item is wrapped now, so a further click saves this manifest in place
            isExistingManifest = true;
            btnCreateManifest.setText("Save Manifest");
        }
        else {
            // An existing manifest is rewritten in place, and the image goes into the manifest's
            // own directory.
            dirWithContent = new File(strCurrentManifest).getParentFile();
        }

        // Copy the image
        File fileImage = new File(tfImage.getText());
        // Remains null unless an image is written. The manifest's image entry is then set to null,
        // so saving without a valid image clears any image it named before.
        String strImage = null;
        if(fileImage != null && fileImage.exists()) {
            strImage = fileImage.getName();
            BufferedImage img = ImageTools.readImage(fileImage);
            // Steps run in the same order as the setImage preview: scale, negative, background
            // fill, then grayscale. Fill comes after negative, so the chosen fill color is not
            // inverted, and grayscale comes last, so the fill color is converted too.
            if(chkImageResize.isSelected()) {
                img = ImageTools.scaleImage(img, 69, 93);
            }
            if(chkNegative.isSelected()) {
                img = ImageTools.negative(img);
            }
            if(chkFillBackground.isSelected()) {
                img = ImageTools.replaceAlphaByColor(img, iLiadColors[cmbFillBackgroundColor.getSelectedIndex()]);
            }
            if(chkImageConvertToGray.isSelected()) {
                img = ImageTools.convertTo4bitGrayScale(img);
            }
            // The output keeps the source image's file name, is written in PNG format and is
            // placed next to the manifest, because the manifest stores only this bare name.
            String strImageDest = new File(dirWithContent, strImage).getAbsolutePath();
            // If the write fails the manifest does not point at a missing image.
            if(!ImageTools.writeImage(img, "png", strImageDest)) {
                strImage = null;
            }
        }

        // Save the manifest to the new location
        imCurrentManifest.strTitle = tfTitle.getText();
        imCurrentManifest.strDescription = taDescription.getText();
        imCurrentManifest.strImage = strImage;
        // fileSource now points at the moved item for a new manifest, so this file/directory test
        // still picks the right manifest field.
        if(fileSource.isFile()) {
            imCurrentManifest.strStartPage = strContentSrc;
        }
        else {
            imCurrentManifest.strDirectoryContent = strContentSrc;
        }
        // Resetting the position only makes sense for an existing manifest; a new one comes from
        // the no-argument constructor and has no position to reset.
        if(isExistingManifest && chkResetPosition.isSelected()) {
            imCurrentManifest.resetCurrentPosition();
        }
        // Failure is reported; success gives no message.
        if(!imCurrentManifest.save(strCurrentManifest)) {
            JOptionPane.showMessageDialog(this, "Error while writing manifest file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }//GEN-LAST:event_btnCreateManifestActionPerformed

    /**
     * Opens a chooser on the current image path. Directories pass the filter only so the user can
     * navigate; an approved selection is used only if it is a file.
     */
    private void btnImageActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnImageActionPerformed
        File fileSource = new File(tfImage.getText());

        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setSelectedFile(fileSource);
        FileFilter ff = new FileFilter() {
            public boolean accept(File f) {
                // Extensions are lowercased before comparing, so "Cover.PNG" is accepted as well
                // as "cover.png".
                return f.isDirectory()
                    || f.getName().toLowerCase().endsWith(".png")
                    || f.getName().toLowerCase().endsWith(".bmp")
                    || f.getName().toLowerCase().endsWith(".jpg")
                    || f.getName().toLowerCase().endsWith(".gif");
            }

            public String getDescription() {
                return "Supported icon files";
            }
        };
        fc.setFileFilter(ff);
        int nReturnValue = fc.showOpenDialog(this);
        if(nReturnValue == JFileChooser.APPROVE_OPTION && fc.getSelectedFile().isFile()) {
            setImage(fc.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_btnImageActionPerformed

    /**
     * Any existing file or directory can be chosen; setSource works out whether it already has a
     * manifest.
     */
    private void btnSourceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSourceActionPerformed
        File fileSource = new File(tfSource.getText());

        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setSelectedFile(fileSource);
        int nReturnValue = fc.showOpenDialog(this);
        if(nReturnValue == JFileChooser.APPROVE_OPTION) {
            setSource(fc.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_btnSourceActionPerformed

    private void btnExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnExitActionPerformed
        // Posting WINDOW_CLOSING sends Exit through the same close handling as the title-bar
        // button, which exits because of EXIT_ON_CLOSE.
        Toolkit t = Toolkit.getDefaultToolkit();
        EventQueue eq = t.getSystemEventQueue();
        eq.postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }//GEN-LAST:event_btnExitActionPerformed

    /**
     * Sets up the form for a path. It loads the existing manifest that names the path, or it
     * prepares a blank one and shows the move warning, and it enables the create button only for
     * an existing path.
     */
    private void setSource(String strSource) {
        File fileSource = new File(strSource);
        // A missing path disables the create button and clears the image, but leaves tfSource and
        // the other fields as they are.
        if(!fileSource.exists()) {
            showWarning(false);
            setImage("");
            btnCreateManifest.setEnabled(false);
            return;
        }
        tfSource.setText(fileSource.getAbsolutePath());

        // Only a manifest.xml in the source's parent directory is checked. That is where a wrapped
        // item sits: /books/Novel/Novel.pdf is matched by /books/Novel/manifest.xml.
        String strManifestInSameDir = fileSource.getParent() + File.separator + "manifest.xml";
        boolean bManifestExists = false;
        if((new File(strManifestInSameDir)).isFile()) {
            // Check if the manifest startpage is this source file
            ILiadManifest imCheck = new ILiadManifest(strManifestInSameDir);
            if(fileSource.isFile()) {
                // The match ignores case, so a start page stored as "novel.pdf" counts for
                // Novel.pdf.
                bManifestExists = fileSource.getName().equalsIgnoreCase(imCheck.strStartPage);
            }
            else {
                bManifestExists = fileSource.getName().equalsIgnoreCase(imCheck.strDirectoryContent);
            }
        }

        if(bManifestExists) {
            strCurrentManifest = strManifestInSameDir;
            isExistingManifest = true;
            showWarning(false);
            // The manifest is loaded again, not reused from the check above; imCheck is used only
            // for the comparison.
            imCurrentManifest = new ILiadManifest(strManifestInSameDir);
            tfTitle.setText(imCurrentManifest.strTitle);
            taDescription.setText(imCurrentManifest.strDescription);
            // The stored image name is resolved against the manifest's directory, where the create
            // handler writes images. If the file is missing there, setImage shows the placeholder.
            setImage(fileSource.getParent() + File.separator + imCurrentManifest.strImage);
            btnCreateManifest.setText("Save Manifest");
        }
        else {
            // File/Directory has not been wrapped in its own directory
            isExistingManifest = false;
            // Showing the warning also hides the reset-position checkbox, which has no effect on a
            // new manifest.
            showWarning(true);

            imCurrentManifest = new ILiadManifest();
            // Default title is the name without its last extension, e.g. "Novel" for Novel.pdf.
            tfTitle.setText(getFileTitle(fileSource));
            taDescription.setText("");
            setImage("");
            btnCreateManifest.setText("Create Manifest");
        }
        // Reached on both branches, so every existing path leaves the button enabled.
        btnCreateManifest.setEnabled(true);
    }

    /**
     * Returns the name up to its last dot: "Novel.pdf" gives "Novel", "archive.tar.gz" gives
     * "archive.tar", and "Comics" (no dot) comes back unchanged. Directory names are cut the same
     * way, so "My.Docs" gives "My".
     */
    private String getFileTitle(File file) {
        if(file == null) {
            return null;
        }

        String strFile = file.getName();
        int nExtPos = strFile.lastIndexOf('.');
        if(nExtPos >= 0) {
            return strFile.substring(0, nExtPos);
        }
        else {
            return strFile;
        }
    }

    /**
     * Stores the path in the image field and rebuilds the preview from the file, or clears both
     * when the path is not an existing file. It repacks the window when the preview note appears
     * or disappears.
     */
    private void setImage(String strImage) {
        boolean bResize = false;
        if((new File(strImage)).isFile()) {
            tfImage.setText(strImage);
            bResize = !lblImageExampleNote.isVisible();

            lblImageExampleNote.setVisible(true);
            
            BufferedImage imgOrg = ImageTools.readImage(new File(strImage));
            // The preview is always scaled to the label's 69 x 93, even with the resize option
            // off; the visible note says so.
            BufferedImage imgPreview = ImageTools.scaleImage(imgOrg, 69, 93);
            if(chkNegative.isSelected()) {
                imgPreview = ImageTools.negative(imgPreview);
            }
            if(chkFillBackground.isSelected()) {
                imgPreview = ImageTools.replaceAlphaByColor(imgPreview, iLiadColors[cmbFillBackgroundColor.getSelectedIndex()]);
            }
            if(chkImageConvertToGray.isSelected()) {
                imgPreview = ImageTools.convertTo4bitGrayScale(imgPreview);
            }
            // A new icon is built every time, so the preview always reflects the current option
            // settings.
            lblImageExample.setIcon(new ImageIcon(imgPreview));
        }
        else {
            tfImage.setText("");
            // Reloads the placeholder resource, the same one initComponents sets, so the label
            // never keeps an old preview.
            lblImageExample.setIcon(new ImageIcon(getClass().getResource("/dradania/res/cross.png")));
            bResize = lblImageExampleNote.isVisible();

            lblImageExampleNote.setVisible(false);
        }

        // Invalidating the panel and the frame before pack makes the layout recompute preferred
        // sizes after the note label's visibility change.
        if(bResize) {
            pnlManifest.invalidate();
            invalidate();
            pack();
            // Pack again once the labels have been painted at their new width
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    pack();
                }
            });
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }

    /**
     * No drag-over feedback; all handling happens in drop().
     */
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * Takes only the first dropped file and sends it to setSource or setImage depending on which
     * field's DropTarget received it. Drops that don't carry a file list are neither accepted nor
     * completed.
     */
    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                // An empty file list makes get(0) throw; the catch below then rejects the drop.
                File file = ((List<File>)tr.getTransferData(DataFlavor.javaFileListFlavor)).get(0);
                if(file != null) {
                    if(dtde.getSource()== dtSource){
                        setSource(file.getAbsolutePath());
                    } else if(dtde.getSource() == dtImage) {
                        setImage(file.getAbsolutePath());
                    }
                }
                // Marks success even when the file was null and nothing was done with it.
                dtde.dropComplete(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the transfer data ends here, after the stack trace is
            // printed.
            dtde.rejectDrop();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCreateManifest;
    private JButton btnExit;
    private JButton btnImage;
    private JButton btnSource;
    private JCheckBox chkFillBackground;
    private JCheckBox chkImageConvertToGray;
    private JCheckBox chkImageResize;
    private JCheckBox chkNegative;
    private JCheckBox chkResetPosition;
    private JComboBox cmbFillBackgroundColor;
    private JLabel lblDescription;
    private JLabel lblIcon;
    private JLabel lblImageExample;
    private JLabel lblImageExampleNote;
    private JLabel lblSource;
    private JLabel lblSourceNote;
    private JLabel lblTitle;
    private JLabel lblWarning;
    private JLabel lblWarningIcon;
    /**
     * Invalidated by setImage before repacking, so its preferred size is recomputed when the
     * preview note appears or disappears.
     */
    private JPanel pnlManifest;
    private JPanel pnlSource;
    private JScrollPane scrDescription;
    private JTextArea taDescription;
    /**
     * Holds the current image path. setImage clears it for anything that is not a file, and the
     * create handler reads it to decide whether an image is written.
     */
    private JTextField tfImage;
    /**
     * Rewritten by the create handler to the moved location after a source is wrapped.
     */
    private JTextField tfSource;
    private JTextField tfTitle;
    // End of variables declaration//GEN-END:variables

}
