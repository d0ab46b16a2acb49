/*
 * Builds the modal dialog where the user picks signatures, a signature appearance, a certification
 * level and other signing options for a PDF, and turns that input back into a SigningConfig. The
 * constructor always builds a common panel. Feature flags decide whether it goes inside a tabbed
 * pane with an advanced tab (time stamp server, hash algorithm, revocation data, proxy) and a
 * batch signing tab. It then fills every control from the given config through populateFields, and
 * only at the end hands the finished dialog to the DialogController. While the dialog is open, the
 * public methods add, update or remove signature rows and appearances and set the preview image,
 * and buildSignParams reads the user's choices back. populateFields and buildSignParams mirror
 * each other: their combo box index orders and feature flag checks must stay in step with the
 * layout code.
 */
package unnamed;

import com.digisigner.api.CertificationLevelEnum;
import com.digisigner.api.HashAlgorithmEnum;
import com.digisigner.gui.common.digi.images.DigiImages;
import com.digisigner.gui.common.sig.SignPdfCommandEnum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Signing options dialog built on BaseDialog; the cancelButton field assigned in the constructor
 * is not declared here, so it comes from that base class.
 */
public final class SignPdfDialog extends BaseDialog {
	/** New certificate icon. */
    private final static ImageIcon newCertificateIcon = new ImageIcon(DigiImages.get("new_certificate.png"));
	/** New key store icon. */
    private final static ImageIcon keyStoreIcon = new ImageIcon(DigiImages.get("new_key_store.png"));
	/** Add icon. */
    private final static ImageIcon addIcon = new ImageIcon(DigiImages.get("add.png"));
	/** Edit icon. */
    private final static ImageIcon editIcon = new ImageIcon(DigiImages.get("edit.png"));
	/** Delete icon. */
    private final static ImageIcon deleteIcon = new ImageIcon(DigiImages.get("delete.png"));
	/** Split button arrow icon. */
    private final static ImageIcon splitButtonIcon = new ImageIcon(DigiImages.get("split_button.png"));
	/** Gray color. */
    static final Color GRAY_COLOR = new Color(130,135,144);
	/** Holds signatures and their rows. */
    Map signatureRows = new LinkedHashMap();
	/** Signature parameters model. */
    SignParamsModel signParamsModel = new SignParamsModel();
	/** Sign dialog controller. */
    DialogController dialogController;
	/** The chosen signature and its radio button group. */
    SignatureSelection signatureSelection;
	/** Owner frame. */
    JFrame ownerFrame;
	/** Signature list panel. */
    private JPanel signatureListPanel;
	/** Sign button panel. */
    JPanel signButtonPanel;
	/** Preview panel. */
    private JPanel previewPanel;
	/** Preview label. */
    private JLabel previewLabel;
	/** Signature reason field. */
    private JTextField reasonField;
	/** Signature location field. */
    private JTextField locationField;
	/** Signature contact field. */
    private JTextField contactField;
	/** Certification level combo box. */
    JComboBox certificationLevelBox;
	/** Sign button. */
    JButton signButton;
	/** Batch sign button. */
    JButton batchSignButton;
	/** Signature appearance combo box. */
    private JComboBox appearanceBox;
	/** Add appearance button. */
    private JButton addAppearanceButton;
	/** Edit appearance button. */
    JButton editAppearanceButton;
	/** Delete appearance button. */
    JButton deleteAppearanceButton;
	/** TSA url field. */
    private JTextField tsaUrlField;
	/** TSA account field. */
    private JTextField tsaAccountField;
	/** TSA password field. */
    private JPasswordField tsaPasswordField;
	/** TSA save password checkbox. */
    private JCheckBox tsaSavePasswordBox;
	/** TSA policy Oid field. */
    private JTextField tsaPolicyOidField;
	/** Proxy host field. */
    private JTextField proxyHostField;
	/** Proxy port field. */
    private IntegerTextField proxyPortField;
	/** Hash algorithm combo box. */
    private JComboBox hashAlgorithmBox;
	/** Include OCSP checkbox. */
    private JCheckBox includeOcspBox;
	/** Include CRLs checkbox. */
    private JCheckBox includeCrlsBox;
	/** Batch signing input directory field. */
    JTextField batchInputDirField;
	/** Batch signing save in directory checkbox. */
    private JCheckBox saveInDirectoryBox;
	/** Batch signing output directory field. */
    JTextField batchOutputDirField;
	/** Batch signing output directory browse button. */
    private JButton outputDirBrowseButton;
	/** Batch sign save files as checkbox. */
    private JCheckBox saveFilesAsBox;
	/** Batch sign save files suffix field. */
    private JTextField saveFilesSuffixField;
	/** Batch sign include subdirectories checkbox. */
    private JCheckBox includeSubdirectoriesBox;

	/**
	 * Create a new SignPdfDialog.
	 *
	 * @param	ownerFrame owner of the new dialog.
	 * @param	dialogController sign dialog controller object.
	 * @param	signatures signature entries.
	 * @param	signParams sign parameters.
	 */
	public SignPdfDialog(JFrame ownerFrame, DialogController dialogController, List signatures, SigningConfig signParams) {
        super(ownerFrame, true);
        this.ownerFrame = ownerFrame;
		this.dialogController = dialogController;
        signatureSelection = new SignatureSelection();
		
		setTitle(Messages.get("digiSigner.dialog.signPdf.title"));

		// Create main panel.
		JPanel mainPanel = new JPanel();
		// Page-axis box: the tabbed pane or sign panel on top, the button row below, in the order
		// they are added.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		
		// The tabbed pane is built only if at least one optional tab is enabled; otherwise the
		// else branch puts the common panel straight into mainPanel. Tabs are added as common
		// first, then advanced, then batch, so the batch tab sits at index 2 only when both
		// optional tabs are shown.
		if (FeatureFlags.isEnabled("digisigner_advancedTab") || FeatureFlags.isEnabled("digisigner_batchSigningTab")) {
			// Create tabbed pane.
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.addChangeListener(new TabChangeListener(this));
			tabbedPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			mainPanel.add(tabbedPane);

			// Create common settings panel.
			JPanel commonPanel = createSignPanel(signatures, signParams);
			// createSignPanel also creates reasonField, certificationLevelBox and the signature
			// list. Both branches call it before populateFields, which writes to those controls.
			tabbedPane.addTab(Messages.get("digiSigner.dialog.signPdf.common.title"), commonPanel);
		
			// Create advanced settings panel.
			if (FeatureFlags.isEnabled("digisigner_advancedTab")) {
				String title = Messages.get("digiSigner.dialog.signPdf.advanced.title");

				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
				panel.setAlignmentX(Component.LEFT_ALIGNMENT);

				// Create TSA settings panel.
				JPanel settingsPanel = new TsaSettingsPanel(this);
				// Five-column grid. Row 0 has the URL label, then the URL field spanning columns 1
				// to 4. Row 1 has the account label and field, the password label and field, and
				// the save-password checkbox in columns 0 to 4. Row 2 has the policy OID label,
				// then its field spanning columns 1 to 4.
				settingsPanel.setLayout(new GridBagLayout());
				settingsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

				// Create TSA server settings.
				JLabel tsaUrlLabel = new JLabel(Messages.get("digiSigner.dialog.signPdf.advanced.tsaServerUrl.label"));
				tsaUrlField = new JTextField(30);
				// Create TSA server account settings.
				JLabel tsaAccountLabel = new JLabel(
					Messages.get("digiSigner.dialog.signPdf.advanced.tsaServerAccount.label"));
				tsaAccountField = new JTextField(7);
				// Create TSA server password settings.
				JLabel tsaPasswordLabel = new JLabel(
					Messages.get("digiSigner.dialog.signPdf.advanced.tsaServerPassword.label"));
				tsaPasswordField = new JPasswordField(7);
				// Create TSA server save password settings.
				tsaSavePasswordBox = new JCheckBox(
					Messages.get("digiSigner.dialog.signPdf.advanced.tsaServerSavePassword.label"));
				// Create TSA server policy OID settings.
				JLabel tsaPolicyOidLabel = new JLabel(
					Messages.get("digiSigner.dialog.signPdf.advanced.tsaServerPolicyOid.label"));
				tsaPolicyOidField = new JTextField(30);

				// One constraints object serves every cell. addToGrid sets only position and
				// width, so each step below resets weightx, insets and fill; skipping a reset
				// would carry the previous cell's values into the next one.
				GridBagConstraints constraints = new GridBagConstraints();
				// Add TSA server URL label to grid.
				constraints.anchor = GridBagConstraints.LINE_START;
				// Labels get weightx 0 and fields 1.0, so extra width goes only to the input
				// fields.
				constraints.weightx = 0;
				constraints.insets = new Insets(0, 0, 8, 5);
				addToGrid(settingsPanel, tsaUrlLabel, 0, 0, 1, constraints);
				// Add TSA server URL text field to grid.
				constraints.weightx = 1.0;
				constraints.insets = new Insets(0, 0, 8, 5);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				// Spanning four columns makes the URL field end at the same edge as the
				// save-password checkbox in row 1.
				addToGrid(settingsPanel, tsaUrlField, 1, 0, 4, constraints);
				// Add TSA server account label to grid.
				constraints.weightx = 0;
				constraints.insets = new Insets(0, 0, 8, 5);
				constraints.fill = GridBagConstraints.NONE;
				addToGrid(settingsPanel, tsaAccountLabel, 0, 1, 1, constraints);
				// Add TSA server account text field to grid.
				constraints.weightx = 1.0;
				constraints.insets = new Insets(0, 0, 8, 5);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				addToGrid(settingsPanel, tsaAccountField, 1, 1, 1, constraints);
				// Add TSA server password label to grid.
				constraints.weightx = 0;
				constraints.insets = new Insets(0, 0, 8, 5);
				constraints.fill = GridBagConstraints.NONE;
				addToGrid(settingsPanel, tsaPasswordLabel, 2, 1, 1, constraints);
				// Add TSA server password text field to grid.
				constraints.weightx = 1.0;
				constraints.insets = new Insets(0, 0, 8, 3);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				addToGrid(settingsPanel, tsaPasswordField, 3, 1, 1, constraints);
				// Add TSA server save password checkbox to grid
				constraints.weightx = 0;
				constraints.insets = new Insets(0, 0, 8, 5);
				constraints.fill = GridBagConstraints.NONE;
				// The checkbox in column 4 is the widest element of row 1 and fixes the right edge
				// of the whole grid.
				addToGrid(settingsPanel, tsaSavePasswordBox, 4, 1, 1, constraints);
				// Add TSA server policy OID label to grid.
				constraints.weightx = 0;
				constraints.insets = new Insets(0, 0, 3, 5);
				constraints.fill = GridBagConstraints.NONE;
				addToGrid(settingsPanel, tsaPolicyOidLabel, 0, 2, 1, constraints);
				// Add TSA server policy OID text field to grid.
				constraints.weightx = 1.0;
				constraints.insets = new Insets(0, 0, 3, 5);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				addToGrid(settingsPanel, tsaPolicyOidField, 1, 2, 4, constraints);

				// Create border.
				Border tsaLeftTopRightBorder = BorderFactory.createEmptyBorder(5, 10, 10, 10);
				Border tsaMainBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
				Border tsaTextBorder = BorderFactory.createTitledBorder(tsaMainBorder,
						Messages.get("digiSigner.dialog.signPdf.advanced.timeStampServer.label"));
				Border tsaPanelBorder = BorderFactory.createEmptyBorder(10, 15, 15, 15);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(tsaPanelBorder,
						BorderFactory.createCompoundBorder(tsaTextBorder, tsaLeftTopRightBorder)));
				panel.add(settingsPanel);

				// Create signature settings panel.
				JPanel signatureConfigPanel = new SignatureConfigPanel(this);
				signatureConfigPanel.setLayout(new GridBagLayout());
				signatureConfigPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	
				// Create hash algorithm settings.
				JLabel hashAlgorithmLabel = new JLabel(
					Messages.get("digiSigner.dialog.signPdf.advanced.hashAlgorithm.label"));
				// The items are enum constant names. buildSignParams turns the selection back with
				// HashAlgorithmEnum.valueOf, and populateFields selects by name(), so an item must
				// match an enum constant's name exactly.
				String[] hashAlgorithmItems = new String[] {
					HashAlgorithmEnum.SHA1.name(),
					HashAlgorithmEnum.SHA256.name(),
					HashAlgorithmEnum.SHA384.name(),
					HashAlgorithmEnum.SHA512.name() 
				};
				hashAlgorithmBox = new JComboBox(hashAlgorithmItems);
				// Index 0 is SHA1, the selection until populateFields applies the config's
				// algorithm.
				hashAlgorithmBox.setSelectedIndex(0);
				// Create include CRLs checkbox.
				includeCrlsBox = new JCheckBox(
					Messages.get("digiSigner.dialog.signPdf.advanced.includeCrls.label"));
				// An empty border removes the checkbox's default padding, so the box lines up with
				// the left edge of the labels above it.
				includeCrlsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				// Create include OCSP checkbox.
				includeOcspBox = new JCheckBox(
					Messages.get("digiSigner.dialog.signPdf.advanced.includeOcspResponse.label"));
				includeOcspBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

				GridBagConstraints signatureConstraints = new GridBagConstraints();
				// Add hash algorithm label to grid.
				signatureConstraints.anchor = GridBagConstraints.LINE_START;
				signatureConstraints.weightx = 0;
				signatureConstraints.insets = new Insets(0, 0, 10, 5);
				addToGrid(signatureConfigPanel, hashAlgorithmLabel, 0, 0, 1, signatureConstraints);
				// Add hash algorithm combo box to grid.
				signatureConstraints.weightx = 1.0;
				signatureConstraints.insets = new Insets(0, 0, 10, 5);
				addToGrid(signatureConfigPanel, hashAlgorithmBox, 1, 0, 1, signatureConstraints);
				// Add include CRLs checkbox to grid.
				signatureConstraints.weightx = 1.0;
				signatureConstraints.insets = new Insets(0, 0, 8, 5);
				// Both checkboxes span the two columns of the label and combo box row, each on its
				// own row.
				addToGrid(signatureConfigPanel, includeCrlsBox, 0, 1, 2, signatureConstraints);
				// Add include OCSP checkbox to grid.
				signatureConstraints.weightx = 1.0;
				signatureConstraints.insets = new Insets(0, 0, 2, 5);
				addToGrid(signatureConfigPanel, includeOcspBox, 0, 2, 2, signatureConstraints);

				// Create border.
				Border signatureLeftTopRightBorder = BorderFactory.createEmptyBorder(5, 10, 10, 0);
				Border signatureMainBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
				Border signatureTextBorder = BorderFactory.createTitledBorder(signatureMainBorder,
						Messages.get("digiSigner.dialog.signPdf.advanced.advancedSignatureConfig.label"));
				// Its top margin is 0, so the gap above this panel comes from the 15-pixel bottom
				// margin of the TSA panel.
				Border signaturePanelBorder = BorderFactory.createEmptyBorder(0, 15, 15, 15);
				signatureConfigPanel.setBorder(BorderFactory.createCompoundBorder(signaturePanelBorder,
					BorderFactory.createCompoundBorder(signatureTextBorder, signatureLeftTopRightBorder)));
				panel.add(signatureConfigPanel);

				JPanel proxySettingsPanel = new ProxyPanel(this);
				proxySettingsPanel.setLayout(new GridBagLayout());
				proxySettingsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
				// Create proxy host settings.
				JLabel proxyHostLabel = new JLabel(Messages.get("digiSigner.dialog.signPdf.advanced.proxyServerHost.label"));
				proxyHostField = new JTextField(19);
				// Create proxy port settings.
				JLabel proxyPortLabel = new JLabel(
					Messages.get("digiSigner.dialog.signPdf.advanced.proxyServerPort.label"));
				// Five columns wide; buildSignParams reads it through getValue only when its text
				// is non-empty.
				proxyPortField = new IntegerTextField(5);

				GridBagConstraints constraintsProxy = new GridBagConstraints();
				// Add proxy host label to grid.
				constraintsProxy.anchor = GridBagConstraints.LINE_START;
				constraintsProxy.weightx = 0;
				constraintsProxy.insets = new Insets(0, 0, 5, 5);
				constraintsProxy.fill = GridBagConstraints.NONE;
				addToGrid(proxySettingsPanel, proxyHostLabel, 0, 0, 1, constraintsProxy);
				// Add proxy host text field to grid.
				constraintsProxy.weightx = 1.0;
				constraintsProxy.fill = GridBagConstraints.HORIZONTAL;
				constraintsProxy.insets = new Insets(0, 0, 5, 10);
				addToGrid(proxySettingsPanel, proxyHostField, 1, 0, 1, constraintsProxy);
				// Add proxy port label to grid.
				constraintsProxy.weightx = 0;
				constraintsProxy.insets = new Insets(0, 0, 5, 5);
				constraintsProxy.fill = GridBagConstraints.NONE;
				addToGrid(proxySettingsPanel, proxyPortLabel, 2, 0, 1, constraintsProxy);
				// Add proxy port text field to grid.
				constraintsProxy.weightx = 0;
				constraintsProxy.insets = new Insets(0, 0, 5, 5);
				constraintsProxy.fill = GridBagConstraints.NONE;
				addToGrid(proxySettingsPanel, proxyPortField, 3, 0, 1, constraintsProxy);

				Border proxyLeftTopRightBorder = BorderFactory.createEmptyBorder(5, 10, 10, 0);
				Border proxyMainBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
				Border proxyTextBorder = BorderFactory.createTitledBorder(proxyMainBorder,
						Messages.get("digiSigner.dialog.signPdf.advanced.proxyServer.label"));
				Border proxyPanelBorder = BorderFactory.createEmptyBorder(0, 15, 15, 15);
				proxySettingsPanel.setBorder(BorderFactory.createCompoundBorder(proxyPanelBorder,
						BorderFactory.createCompoundBorder(proxyTextBorder, proxyLeftTopRightBorder)));
				panel.add(proxySettingsPanel);

				// Vertical glue keeps the three framed panels at the top of the tab when the tab
				// is taller than they are.
				panel.add(Box.createVerticalGlue());
				tabbedPane.addTab(title, panel);
			}

			// Create batch signing settings panel.
			if (FeatureFlags.isEnabled("digisigner_batchSigningTab")) {
				String title = Messages.get("digiSigner.dialog.signPdf.batchSigning.title");
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
				panel.setAlignmentX(Component.LEFT_ALIGNMENT);
					
				// Single-column grid, one control per row. Rows 0 to 5 hold the input label, the
				// input field with its browse button, the save-in-directory checkbox, the output
				// field with its browse button, the save-as checkbox with the suffix field, and
				// the include-subdirectories checkbox.
				JPanel settingsPanel = new BatchPanel(this);
				settingsPanel.setLayout(new GridBagLayout());
				settingsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

				// Create input settings.
				JLabel batchInputDirLabel = new JLabel(
					Messages.get("digiSigner.dialog.signPdf.batchSigning.signFilesInDirectory.label"));
				batchInputDirField = new JTextField(30);
				// Each browse button gets a listener that holds this dialog.
				JButton batchBrowseButton = new JButton("...");
				batchBrowseButton.addActionListener(new BrowseInputListener(this));
				// Create save in directory settings.
				saveInDirectoryBox = new JCheckBox(
					Messages.get("digiSigner.dialog.signPdf.batchSigning.saveFilesInDirectory.label"));
				batchOutputDirField = new JTextField(30);
				outputDirBrowseButton = new JButton("...");
				outputDirBrowseButton.addActionListener(new BrowseOutputListener(this));
				// The two checkboxes get item listeners built with this dialog.
				// updateBatchFieldsEnabled derives the enabled state of the output and suffix
				// controls from these same checkboxes.
				saveInDirectoryBox.addItemListener(new SaveInDirListener(this));
				// Create save files as settings.
				saveFilesAsBox = new JCheckBox(
					Messages.get("digiSigner.dialog.signPdf.batchSigning.saveFilesAs.label"));
				saveFilesSuffixField = new JTextField(10);
				saveFilesAsBox.addItemListener(new SaveFilesAsListener(this));
				// Create include subdirectories settings.
				includeSubdirectoriesBox = new JCheckBox(
					Messages.get("digiSigner.dialog.signPdf.batchSigning.includeSubdirectories.label"));

				GridBagConstraints batchConstraints = new GridBagConstraints();
				// Add input label to grid.
				batchConstraints.anchor = GridBagConstraints.LINE_START;
				batchConstraints.weightx = 1.0;
				batchConstraints.fill = GridBagConstraints.HORIZONTAL;
				batchConstraints.insets = new Insets(0, 0, 2, 5);
				addToGrid(settingsPanel, batchInputDirLabel, 0, 0, 1, batchConstraints);
				// Create input directory panel.
				JPanel inputsPanel = new JPanel();
				// A nested grid lets the text field and its browse button share one row while the
				// outer grid keeps a single column. The field takes all spare width, and the
				// button keeps its own size.
				inputsPanel.setLayout(new GridBagLayout());
				// Add batch sign input directory text field to grid.
				batchConstraints.weightx = 1.0;
				batchConstraints.insets = new Insets(0, 0, 0, 3);
				batchConstraints.fill = GridBagConstraints.HORIZONTAL;
				addToGrid(inputsPanel, batchInputDirField, 0, 0, 1, batchConstraints);
				// Add batch browse button to grid.
				batchConstraints.weightx = 0.0;
				batchConstraints.fill = GridBagConstraints.NONE;
				batchConstraints.insets = new Insets(0, 0, 0, 0);
				addToGrid(inputsPanel, batchBrowseButton, 1, 0, 1, batchConstraints);
				// Add input panel to grid.
				batchConstraints.weightx = 1.0;
				batchConstraints.fill = GridBagConstraints.HORIZONTAL;
				batchConstraints.insets = new Insets(0, 0, 3, 5);
				addToGrid(settingsPanel, inputsPanel, 0, 1, 1, batchConstraints);
				// Add save in directory checkbox.
				batchConstraints.weightx = 0;
				batchConstraints.fill = GridBagConstraints.NONE;
				// The negative left inset pulls the checkbox 4 pixels left of the column edge. The
				// same -4 is used for the other two top-level checkboxes rows.
				batchConstraints.insets = new Insets(0, -4, 0, 5);
				addToGrid(settingsPanel, saveInDirectoryBox, 0, 2, 1, batchConstraints);
				// Create output directory panel.
				JPanel outputsPanel = new JPanel();
				outputsPanel.setLayout(new GridBagLayout());
				// Add output directory field to grid.
				batchConstraints.weightx = 1;
				batchConstraints.insets = new Insets(0, 0, 0, 3);
				batchConstraints.fill = GridBagConstraints.HORIZONTAL;
				addToGrid(outputsPanel, batchOutputDirField, 0, 0, 1, batchConstraints);
				// Add output directory browse button to grid.
				batchConstraints.weightx = 0.0;
				batchConstraints.fill = GridBagConstraints.NONE;
				batchConstraints.insets = new Insets(0, 0, 0, 0);
				addToGrid(outputsPanel, outputDirBrowseButton, 1, 0, 1, batchConstraints);
				// Add output panel to grid.
				batchConstraints.weightx = 1;
				batchConstraints.fill = GridBagConstraints.HORIZONTAL;
				batchConstraints.insets = new Insets(0, 0, 10, 5);
				addToGrid(settingsPanel, outputsPanel, 0, 3, 1, batchConstraints);

				// Create file suffix panel.
				JPanel fileSuffixPanel = new JPanel();
				fileSuffixPanel.setLayout(new GridBagLayout());
				// Add save files as checkbox to grid.
				batchConstraints.weightx = 0.0;
				batchConstraints.fill = GridBagConstraints.NONE;
				batchConstraints.insets = new Insets(0, 0, 0, 5);
				addToGrid(fileSuffixPanel, saveFilesAsBox, 0, 0, 1, batchConstraints);
				// Add suffix field to grid.
				batchConstraints.weightx = 0;
				batchConstraints.fill = GridBagConstraints.NONE;
				batchConstraints.insets = new Insets(0, 0, 0, 0);
				addToGrid(fileSuffixPanel, saveFilesSuffixField, 1, 0, 1, batchConstraints);
				// Add file suffix panel to grid.
				batchConstraints.weightx = 1.0;
				// weightx 1.0 with fill NONE gives the row its share of width, but the suffix
				// panel keeps its preferred size, anchored at LINE_START.
				batchConstraints.insets = new Insets(0, -4, 8, 5);
				batchConstraints.fill = GridBagConstraints.NONE;
				addToGrid(settingsPanel, fileSuffixPanel, 0, 4, 1, batchConstraints);

				// Add include subdirectories checkbox to grid.
				batchConstraints.weightx = 0;
				batchConstraints.fill = GridBagConstraints.NONE;
				batchConstraints.insets = new Insets(0, -4, 0, 5);
				addToGrid(settingsPanel, includeSubdirectoriesBox, 0, 5, 1, batchConstraints);
			
				settingsPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
				panel.add(settingsPanel);
				panel.add(Box.createVerticalGlue());
				tabbedPane.addTab(title, panel);
			}
			// With tabs, the 15-pixel margin goes around the whole tabbed pane; in the else branch
			// the common panel provides its own margins.
			tabbedPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		} else {
			// Otherwise create common PDF signature settings panel.
			mainPanel.add(createSignPanel(signatures, signParams));
		}

		// Create button panel.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Create restore defaults button.
		JButton restoreDefaultsButton = new JButton(Messages.get("digiSigner.button.restoreDefaults.label"));
		// The reset button gets no listener here; it is handed only to the controller.
		dialogController.registerResetButton(restoreDefaultsButton);
		// Create sign button.
		JButton signControl = createSignButton();
		// Create sign button panel.
		signButtonPanel = new JPanel(new BorderLayout());
		// The sign control sits in its own panel so switchSignButton can later replace it there.
		signButtonPanel.add(signControl, BorderLayout.LINE_END);
		// Create cancel button.
		String text = Messages.get("digiSigner.button.cancel.label");
		JButton cancelButton = new JButton(text);
        // Assigned to the inherited field as well as registered with the controller.
        this.cancelButton = cancelButton;
		dialogController.registerCancelButton(cancelButton);
		// Add three buttons.
		buttonPanel.add(restoreDefaultsButton);
 		// Horizontal glue keeps the reset button at the left and pushes the sign and cancel
 		// buttons to the right, 5 pixels apart.
 		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(signButtonPanel);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancelButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));
		mainPanel.add(buttonPanel);

		// Populate dialog fields.
		populateFields(signParams);

		// By this point populateFields has filled every control from signParams. It has to come
		// after createSignButton, which runs just above it, so that a split button already exists
		// whose command it can select.
		setContentPane(mainPanel);

		// Prevent user from resizing the dialog by dragging the bounds.
		setResizable(false);
		// The dialog cannot be resized, so pack fixes its size from the preferred sizes. It must
		// come before setLocationRelativeTo, which centres the dialog using that packed size.
		pack();
		setLocationRelativeTo(ownerFrame);
		// Runs after pack so the first enabled signature row is activated on a fully laid-out
		// dialog.
		focusFirstSignature();
        // The controller receives the dialog only at the very end, once it is built, populated,
        // sized and positioned.
        dialogController.attachDialog(this);
	}

	/**
	 * Add a signature row to the signature list.
	 *
	 * @param	signature signature.
	 * @param	details signature details.
	 */
	public final void addSignature(PdfSignature signature, List details) {
		// Nothing happens while the signature list panel has not been created yet.
		if (signatureListPanel != null) {
			SignatureRow row = new SignatureRow(this, signature, details);
			signatureRows.put(signature, row);
			signatureListPanel.add(row);
			// Activate and focus the new signature if it can be used.
			SignaturePanel panel = row.getSignaturePanel();
			if (panel.isEnabled()) {
				panel.activate();
				panel.requestFocusInWindow();
			}
			// pack grows the non-resizable dialog to fit the extra row.
			pack();
		}
	}

	/**
	 * Update the row of a signature.
	 *
	 * @param	signature signature.
	 * @param	details signature details.
	 */
	public final void updateSignature(PdfSignature signature, List details) {
		// The signature must have been added before, through the constructor's list or
		// addSignature, so that the map holds its row.
		SignatureRow row = (SignatureRow) signatureRows.get(signature);
		row.updateSignature(signature, details);
		pack();
	}

	/**
	 * Remove the row of a signature.
	 *
	 * @param	signature signature.
	 */
	public final void removeSignature(PdfSignature signature) {
		SignatureRow row = (SignatureRow) signatureRows.get(signature);
		// The row is released before it leaves the map and the panel.
		row.release();
		signatureRows.remove(signature);
		signatureListPanel.remove(row);
		// Focus moves to the first enabled row that remains; if none remain, nothing is focused.
		// pack then shrinks the dialog.
		focusFirstSignature();
		pack();
	}

	/**
	 * Add appearance to signature appearance combo box.
	 *
	 * @param	appearance signature appearance.
	 */
	public final void addAppearance(SignatureAppearance appearance) {
		// Make sure that appearance isn't added twice.
		boolean added = false;

		// Appearances are matched by id, not by object identity, and the loop does not stop at the
		// first hit. For example, with items of ids 4, 7, 9, adding a new object with id 7 removes
		// index 1 and inserts the new object at index 1. The order stays 4, 7, 9, and added
		// becomes true.
		for (int i = 0; i < appearanceBox.getItemCount(); i++) {
			SignatureAppearance current = (SignatureAppearance) appearanceBox.getItemAt(i);
			if (current.getId() == appearance.getId()) {
				appearanceBox.removeItemAt(i);
				appearanceBox.insertItemAt(appearance, i);
				added = true;
			}
		}

		// If appearance has not been added, add it.
		if (!added) {
			// No item had the same id, so the appearance is appended after the registry entries.
			// It is selected just after, either way.
			appearanceBox.addItem(appearance);
		}

		// Select appearance.
		appearanceBox.setSelectedItem(appearance);
	}

	/**
	 * Remove signature appearance.
	 *
     * @param   appearance signature appearance.
	 */
	public final void removeAppearance(SignatureAppearance appearance) {
		// Remove appearance from combo box.
		appearanceBox.removeItem(appearance);
    	// Select first item.
		appearanceBox.setSelectedIndex(0);
	}

	/**
	 * Create signature panel.
	 *
     * @param    signatures signatures.
     * @param    signParams signature parameters.
     */
	private JPanel createSignPanel(List signatures, SigningConfig signParams) {
		// Stacks, top to bottom: the preview (only when the appearance mode is not INVISIBLE), the
		// certificate and key store buttons, the signature list, the grid of common fields, and
		// glue.
		JPanel signPanel = new JPanel();
		signPanel.setLayout(new BoxLayout(signPanel, BoxLayout.PAGE_AXIS));
		signPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create preview image panel.
		if (dialogController.getAppearanceMode() != AppearanceMode.INVISIBLE) {
			// The preview and the appearance controls further down are both built only when the
			// appearance mode is not INVISIBLE, and setPreviewImage and getPreviewWidth use the
			// panels made here.
			JPanel previewMainPanel = new JPanel();
			previewMainPanel.setLayout(new BoxLayout(previewMainPanel, BoxLayout.LINE_AXIS));
			previewMainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

			previewPanel = new JPanel();
			previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.LINE_AXIS));
			previewPanel.setBorder(BorderFactory.createEmptyBorder());
			// The white background fills the whole framed area around a possibly narrower image.
			previewPanel.setBackground(Color.WHITE);
			previewMainPanel.add(previewPanel);

			previewLabel = new JLabel();
			// Glue on both sides of the label centres the preview image horizontally.
			previewPanel.add(Box.createHorizontalGlue());
			previewPanel.add(previewLabel);
			previewPanel.add(Box.createHorizontalGlue());
			
			Border topLeftRightBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
			Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border compoundBorder = BorderFactory.createCompoundBorder(etchedBorder, topLeftRightBorder);
			// The top margin is 15 and the bottom 0; the certificate button panel below adds its
			// own 10-pixel top margin.
			Border previewPanelBorder = BorderFactory.createEmptyBorder(15, 15, 0, 15);
			previewMainPanel.setBorder(BorderFactory.createCompoundBorder(previewPanelBorder, compoundBorder));
			
			signPanel.add(previewMainPanel);
		}

		// Bind preview event listeners.
        dialogController.bindPreview(signParamsModel.preview);

		// Create certificate / key store panel.
		JPanel certificateKeyStorePanel = new JPanel();
		certificateKeyStorePanel.setLayout(new GridBagLayout());
		certificateKeyStorePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create generate new certificate button.
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.anchor = GridBagConstraints.LINE_START;
		buttonConstraints.weightx = 1;
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		String text = Messages.get("digiSigner.dialog.signPdf.button.genNewCert.label");
		JButton generateNewCertificateButton = new JButton(text, newCertificateIcon);
		generateNewCertificateButton.setIconTextGap(8);
		// The button is registered with the controller whether or not the flag below actually puts
		// it in the grid.
		dialogController.registerGenerateButton(generateNewCertificateButton);

		// Add generate new certificate button to grid.
		if (FeatureFlags.isEnabled("digisigner_generateCertificateButton")) {
			// The right inset of 10 separates it from the key store button in column 1; the inset
			// is reset to 0 before that button is added.
			buttonConstraints.insets = new Insets(0, 0, 0, 10);
			addToGrid(certificateKeyStorePanel, generateNewCertificateButton, 0, 0, 1, buttonConstraints);
		}

		// Create add new key store button.
		text = Messages.get("digiSigner.dialog.signPdf.button.addNewKeyStore.label");
		JButton addNewKeyStoreButton = new JButton(text, keyStoreIcon);
		addNewKeyStoreButton.setIconTextGap(8);
		dialogController.registerKeyStoreButton(addNewKeyStoreButton);

		// Add add new key store button to grid.
		buttonConstraints.insets = new Insets(0, 0, 0, 0);
		// The key store button always goes in column 1. When the generate button is not shown,
		// column 0 is empty and takes no space.
		addToGrid(certificateKeyStorePanel, addNewKeyStoreButton, 1, 0, 1, buttonConstraints);
		
		certificateKeyStorePanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 15));
		signPanel.add(certificateKeyStorePanel);

		// Create signatures panel.
		signPanel.add(createSignatureListPanel(signatures));

		// Create common fields panel.
		JPanel commonFieldsPanel = new CommonFieldsPanel(this);
		commonFieldsPanel.setLayout(new GridBagLayout());
		commonFieldsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create reason fields.
		JLabel reasonLabel = new JLabel(Messages.get("digiSigner.dialog.signPdf.common.signatureReason.label"));
		reasonField = new JTextField(20);
		dialogController.registerTextField(reasonField);
		// Create location fields.
		JLabel locationLabel = new JLabel(Messages.get("digiSigner.dialog.signPdf.common.signatureLocation.label"));
		locationField = new JTextField(20);
		dialogController.registerTextField(locationField);
		// Create contact fields.
		JLabel contactLabel = new JLabel(Messages.get("digiSigner.dialog.signPdf.common.signatureContact.label"));
		contactField = new JTextField(20);

		// The right inset for the certification, reason, location and contact fields. It stays 114
		// only when no appearance row is built; in visible mode it becomes 0, because the
		// appearance row's buttons in column 2 already fix the right edge.
		int commonRight = 114;
		// Grid row counter. With every flag on in visible mode, the rows are appearance 0,
		// certification 1, reason 2, location 3, contact 4.
		int row = 0;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.LINE_START;

		// Create visible signature appearance fields.
		if (dialogController.getAppearanceMode() != AppearanceMode.INVISIBLE) {
			// Create signature appearance fields.
			JLabel appearanceLabel = new JLabel(Messages.get("digiSigner.dialog.signPdf.common.appearance.label"));
			// The combo box lists the registry's appearances in the registry's order.
			List appearances = SignatureAppearanceRegistry.getInstance().getAppearances();
            appearanceBox = new AppearanceComboBox(this, appearances.toArray());
            appearanceBox.addActionListener(new AppearanceSelectListener(this));
			dialogController.registerComboBox(appearanceBox);

			// The add, edit and delete buttons are wired through the controller's button registrar
			// rather than getting listeners here.
			ButtonRegistrar buttonRegistrar = dialogController.getButtonRegistrar();
            // Create add appearance button.
            addAppearanceButton = createIconButton(addIcon, "digiSigner.dialog.signPdf.common.appearance.button.add.toolTip");
            buttonRegistrar.registerAdd(addAppearanceButton);
            // Create edit / preview appearance button.
            editAppearanceButton = createIconButton(editIcon, "digiSigner.dialog.signPdf.common.appearance.button.edit.toolTip");
            buttonRegistrar.registerEdit(editAppearanceButton);
            // Create delete appearance button.
            deleteAppearanceButton = createIconButton(deleteIcon, "digiSigner.dialog.signPdf.common.appearance.button.delete.toolTip");
            buttonRegistrar.registerDelete(deleteAppearanceButton);
            
            // Create panel for signature appearance controls.
            JPanel appearancePanel = new JPanel();
            appearancePanel.setLayout(new BoxLayout(appearancePanel, BoxLayout.LINE_AXIS));
            appearancePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            // Add components to the panel.
            appearancePanel.add(addAppearanceButton);
            appearancePanel.add(Box.createHorizontalStrut(5));
			appearancePanel.add(editAppearanceButton);
			appearancePanel.add(Box.createHorizontalStrut(5));
			appearancePanel.add(deleteAppearanceButton);

			// The first registry entry is selected by default; populateFields may later switch to
			// the entry whose id matches the config.
			appearanceBox.setSelectedIndex(0);

			// In visible mode the combo box and its buttons always exist, because buildSignParams
			// reads the selection, but they appear in the grid only when this flag is on.
			if (FeatureFlags.isEnabled("digisigner_signatureAppearanceCombobox")) {
				// Add signature appearance label to grid.
				constraints.weightx = 0;
				constraints.fill = GridBagConstraints.NONE;
				constraints.insets = new Insets(0, 0, 8, 5);
				addToGrid(commonFieldsPanel, appearanceLabel, 0, row, 1, constraints);
				// Add signature appearance combo box to grid.
				constraints.weightx = 1.0;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.insets = new Insets(0, 0, 8, 0);
				addToGrid(commonFieldsPanel, appearanceBox, 1, row, 1, constraints);
            	// Add signature appearance panel to grid.
            	constraints.weightx = 0;
            	constraints.fill = GridBagConstraints.NONE;
            	constraints.insets = new Insets(0, 5, 8, 0);
            	addToGrid(commonFieldsPanel, appearancePanel, 2, row, 1, constraints);
			}

			// These run even when the flag hides the appearance row. A grid row with no components
			// has no height, so a skipped row leaves no gap.
			commonRight = 0;
			row++;
		}

		// Create certification level fields.
		JLabel certifyLabel = new JLabel(Messages.get("digiSigner.dialog.signPdf.common.certify.label"));
		// The order of these messages defines the index contract shared by buildSignParams and
		// populateFields; reordering them changes which certification level an index means.
		String[] levels = new String[] { 
			Messages.get("digiSigner.dialog.signPdf.common.certificationLevel.NOT_CERTIFIED.msg"),
			Messages.get("digiSigner.dialog.signPdf.common.certificationLevel.NO_CHANGES_ALLOWED.msg"),
			Messages.get("digiSigner.dialog.signPdf.common.certificationLevel.FORM_FILLING.msg"),
			Messages.get("digiSigner.dialog.signPdf.common.certificationLevel.FORM_FILLING_AND_ANNOTATIONS.msg")
		};
		certificationLevelBox = new JComboBox(levels);
		certificationLevelBox.setSelectedIndex(0);

		if (FeatureFlags.isEnabled("digisigner_certificationLevelCombobox")) {
			// Add certification level label to grid.
			constraints.weightx = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = new Insets(0, 0, 5, 5);
			addToGrid(commonFieldsPanel, certifyLabel, 0, row, 1, constraints);
			// Add certification level combo box to grid.
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 8, commonRight);
			addToGrid(commonFieldsPanel, certificationLevelBox, 1, row, 1, constraints);
		}

		// The counter advances whether or not the certification row was added, for the same reason
		// as above.
		row++;

		// Add reason label to grid.
		if (FeatureFlags.isEnabled("digisigner_reasonTextfield")) {
			constraints.weightx = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = new Insets(0, 0, 8, 5);
			addToGrid(commonFieldsPanel, reasonLabel, 0, row, 1, constraints);
			// Add reason field to grid.
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 8, commonRight);
			// Post-increment: the field goes into the current row, and the counter then moves on
			// for the next optional row.
			addToGrid(commonFieldsPanel, reasonField, 1, row++, 1, constraints);
		}

		// Add location label to grid.
		if (FeatureFlags.isEnabled("digisigner_locationTextfield")) {
			constraints.weightx = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = new Insets(0, 0, 8, 5);
			addToGrid(commonFieldsPanel, locationLabel, 0, row, 1, constraints);
			// Add location field to grid.
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 8, commonRight);
			addToGrid(commonFieldsPanel, locationField, 1, row++, 1, constraints);
		}

		// Add contact label to grid.
		if (FeatureFlags.isEnabled("digisigner_contactTextfield")) {
			constraints.weightx = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = new Insets(0, 0, 0, 5);
			addToGrid(commonFieldsPanel, contactLabel, 0, row, 1, constraints);
			// Add contact field to grid.
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 0, 0, commonRight);
			// Contact is the last row, so the counter is not advanced, and its insets use bottom 0
			// instead of 8.
			addToGrid(commonFieldsPanel, contactField, 1, row, 1, constraints);
		}

		commonFieldsPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
		signPanel.add(commonFieldsPanel);

		// The glue absorbs extra height so the panels stay packed at the top of the tab.
		signPanel.add(Box.createVerticalGlue());
		return signPanel;
	}

	/**
	 * Create signature list panel.
	 *
	 * @param	signatures signatures.
	 *
	 * @return	Signatures panel.
	 */
	private Component createSignatureListPanel(List signatures) {
		// The field is assigned here, so addSignature and removeSignature work on this panel from
		// now on.
		signatureListPanel = new JPanel();
		signatureListPanel.setLayout(new BoxLayout(signatureListPanel, BoxLayout.PAGE_AXIS));
		signatureListPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create signature rows.
		SignatureRow row;
		// Rows are created in the order of the given list. Each entry's signature becomes the map
		// key used later by updateSignature and removeSignature.
		for (Iterator iter = signatures.iterator(); iter.hasNext();) {
			SignatureEntry entry = (SignatureEntry) iter.next();
			row = new SignatureRow(this, entry.signature, entry.details);
			signatureRows.put(entry.signature, row);
			signatureListPanel.add(row);
		}

		return signatureListPanel;
	}

	/**
	 * Create icon button.
	 *
	 * @param	icon button icon.
	 * @param	label tool tip message key.
	 *
	 * @return	New icon button.
	 */
	private static JButton createIconButton(Icon icon, String label) {
		// Shared by the add, edit and delete appearance buttons. The label argument is a message
		// key, resolved through Messages for the tool tip.
		JButton button = new JButton();
		button.setToolTipText(Messages.get(label));
		button.setIcon(icon);
		// Setting the maximum equal to the preferred size stops the horizontal BoxLayout from
		// stretching the buttons to the row height.
		button.setPreferredSize(new Dimension(33, 22));
		button.setMaximumSize(new Dimension(33, 22));
		button.setFocusPainted(false);
		return button;
	}

	/**
	 * Create sign button.
	 *
     * @return	Sign button.
	 */
	final JButton createSignButton() {
		// Create sign button required for both variants.
		String signLabel = Messages.get("digiSigner.dialog.signPdf.button.sign.label");
		// The plain sign button is always created and registered, even when a split button ends up
		// being shown in its place.
		SignButton simpleButton = new SignButton(this, signLabel);
		dialogController.registerSignButton(simpleButton);

		// If sign and save is available, create split button.
		if (dialogController.isSignAndSaveAvailable()) {
			// Create sign and save button.
			String signAndSaveLabel = Messages.get("digiSigner.dialog.signPdf.button.signAndSave.label");
			// The sign-and-save button is registered with the controller but never added to a
			// container; the split button's action for its label receives it.
			JButton signAndSaveButton = new JButton(signAndSaveLabel);
			dialogController.registerSignAndSaveButton(signAndSaveButton);

			// Create split button.
			SplitButton splitButton = new SplitButton(splitButtonIcon);
			// The labels are added in the order sign, then sign-and-save. buildSignParams and
			// populateFields identify the chosen command by comparing against these same localized
			// texts.
			splitButton.addLabel(signLabel);
			splitButton.addLabel(signAndSaveLabel);
			splitButton.addAction(signLabel, new SignActionListener(this, simpleButton));
			splitButton.addAction(signAndSaveLabel, new SignAndSaveActionListener(this, signAndSaveButton));

			// The field is set in both branches, which is what lets switchSignButton tell whether
			// the control has already been built.
			signButton = splitButton;

		// Otherwise sign and save button is not needed.
		} else {
			signButton = simpleButton;
		}

        // The controller is told which control is currently shown; switchSignButton repeats this
        // whenever it swaps buttons.
        dialogController.registerSignControl(signButton);

		return signButton;
	}

	/**
	 * Generate domain model. 
	 *
	 * @return	new PDF signature parameters based on dialog input.
	 */
	public final SigningConfig buildSignParams() {
		// createConfig gives the starting values. Anything not written below, such as the proxy
		// port when its field is empty or the sign command when no label matches, keeps the value
		// createConfig gave it.
		final SigningConfig params = ConfigHolder.createConfig();

		// Reason.
		params.setReason(trimOrNull(reasonField.getText()));
		// Location.
		params.setLocation(trimOrNull(locationField.getText()));
		// Contact.
		params.setContact(trimOrNull(contactField.getText()));

		// Appearance.
		if (dialogController.getAppearanceMode() != AppearanceMode.INVISIBLE) {
			SignatureAppearance appearance = (SignatureAppearance) appearanceBox.getSelectedItem();
			params.appearanceId = appearance.getId();
		}

		// Certification level.
		int selectedIndex = certificationLevelBox.getSelectedIndex();
		// Also the fallback: an index outside 0 to 3, such as -1 when nothing is selected, leaves
		// NOT_CERTIFIED.
		CertificationLevelEnum level = CertificationLevelEnum.NOT_CERTIFIED;

		switch (selectedIndex) {
			case 0: level = CertificationLevelEnum.NOT_CERTIFIED; break;
			case 1: level = CertificationLevelEnum.CERTIFIED_NO_CHANGES_ALLOWED; break;
			case 2: level = CertificationLevelEnum.CERTIFIED_FORM_FILLING; break;
			case 3: level = CertificationLevelEnum.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS; break;
			default: break;
		}

		params.setCertificationLevel(level);

		// Set sign command.
		if (signButton != null && signButton instanceof SplitButton) {
			// Both texts come from the same message keys used in createSignButton, so equals works
			// in any locale.
			String signLabel = Messages.get("digiSigner.dialog.signPdf.button.sign.label");
			String signAndSaveLabel = Messages.get("digiSigner.dialog.signPdf.button.signAndSave.label");
			// Detect selected label.
			String selectedLabel = ((SplitButton) signButton).getSelectedLabel();

			// If the selected label matches neither text, signPdfCommand keeps its value from
			// createConfig.
			if (selectedLabel.equals(signLabel))
				params.signPdfCommand = SignPdfCommandEnum.SIGN;
			else if (selectedLabel.equals(signAndSaveLabel))
				params.signPdfCommand = SignPdfCommandEnum.SIGN_AND_SAVE;
		}

		// Text fields are trimmed, and a null text stays null. The port is copied only when its
		// text is non-empty, so an empty field leaves the config's own port. The hash algorithm is
		// rebuilt from the selected name with valueOf.
		if (FeatureFlags.isEnabled("digisigner_advancedTab")) {
			// Add TSA server URL.
			params.setTsaServerUrl(trimOrNull(tsaUrlField.getText()));
			// Add TSA server account.
			params.setTsaServerAccount(trimOrNull(tsaAccountField.getText()));
			// Add TSA server password.
			params.setTsaServerPassword(tsaPasswordField.getPassword() == null ? null :
				new String(tsaPasswordField.getPassword()));
			// Add save password.
			params.tsaServerSavePassword = tsaSavePasswordBox.isSelected();
			// Add TSA server policy OID.
			params.setTsaServerPolicyOid(trimOrNull(tsaPolicyOidField.getText()));
			// Add hash algorithm.
			params.setHashAlgorithm(HashAlgorithmEnum.valueOf((String) hashAlgorithmBox.getSelectedItem()));
			// Add is include CRLs checked.
			params.setIncludeCrls(includeCrlsBox.isSelected());
			// Add include OCSP response checked.
			params.setIncludeOcspResponse(includeOcspBox.isSelected());
			// Add proxy server host.
			params.setProxyServerHost(trimOrNull(proxyHostField.getText()));
			// Add proxy server port.
			if (!StringUtils.isNullOrEmpty(proxyPortField.getText()))
				params.setProxyServerPort(proxyPortField.getValue());
		}

		// Unlike the other text fields, the batch directory and suffix texts are stored raw,
		// without trimOrNull.
		if (FeatureFlags.isEnabled("digisigner_batchSigningTab")) {
			// Add batch input directory.
			params.batchInputDir = batchInputDirField.getText();
			// Add save in directory flag.
			params.saveFilesInDir = saveInDirectoryBox.isSelected();
			// Add batch output directory.
			params.batchOutputDir = batchOutputDirField.getText();
			// Add save files with suffix flag.
			params.saveFilesWithSuffix = saveFilesAsBox.isSelected();
			// Add save files suffix.
			params.saveFilesSuffix = saveFilesSuffixField.getText();
			// Add include subdirectories flag.
			params.includeSubdirs = includeSubdirectoriesBox.isSelected();
		}

		return params;
	}

	/**
	 * Populate fields using sign parameters.
	 *
	 * @param	signParams signature parameters.
	 */
	public final void populateFields(SigningConfig signParams) {
		// Reason.
		reasonField.setText(signParams.getReason());
		// Location.
		locationField.setText(signParams.getLocation());
		// Contact.
		contactField.setText(signParams.getContact());
		
		// Appearance.
		if (appearanceBox != null) {
			// The loop does not break, so if several items share this id, the last one wins. If no
			// item matches, the current selection (index 0 from createSignPanel) stays.
			int appearanceId = signParams.appearanceId;
			// Try to find an appearance with given id.
			for (int i = 0; i < appearanceBox.getItemCount(); i++) {
				SignatureAppearance appearance = (SignatureAppearance) appearanceBox.getItemAt(i);
				if (appearance.getId() == appearanceId) {
					appearanceBox.setSelectedIndex(i);
				}
			}
		}

		// Certification level.
		switch (signParams.getCertificationLevel()) {
		// The inverse of the switch in buildSignParams: each level selects the index that
		// buildSignParams maps back to the same level.
		case NOT_CERTIFIED:
			certificationLevelBox.setSelectedIndex(0);
			break;
		case CERTIFIED_NO_CHANGES_ALLOWED:
			certificationLevelBox.setSelectedIndex(1);
			break;
		case CERTIFIED_FORM_FILLING:
			certificationLevelBox.setSelectedIndex(2);
			break;
		case CERTIFIED_FORM_FILLING_AND_ANNOTATIONS:
			certificationLevelBox.setSelectedIndex(3);
			break;
		// Any other level falls back to index 0, NOT_CERTIFIED.
		default:
			certificationLevelBox.setSelectedIndex(0);
		}

		// Select the correct sign command.
		if (signButton != null && signButton instanceof SplitButton) {
			// SIGN and SIGN_AND_SAVE select the matching split button label; any other command
			// leaves the current selection unchanged.
			switch (signParams.signPdfCommand) {
				case SIGN :
					String signLabel = Messages.get("digiSigner.dialog.signPdf.button.sign.label");
					((SplitButton) signButton).setSelectedLabel(signLabel);
					break;
				case SIGN_AND_SAVE : 
					String signAndSaveLabel = Messages.get("digiSigner.dialog.signPdf.button.signAndSave.label");
					((SplitButton) signButton).setSelectedLabel(signAndSaveLabel);
					break;
			}
		}

		// A null hash algorithm selects SHA1. The port goes through Integer.toString, so a port of
		// 0 shows as "0" and is read back as a non-empty field by buildSignParams.
		if (FeatureFlags.isEnabled("digisigner_advancedTab")) {
			// Set TSA URL.
			tsaUrlField.setText(signParams.getTsaServerUrl());
			// Set TSA account.
			tsaAccountField.setText(signParams.getTsaServerAccount());
			// Set TSA server password.
			tsaPasswordField.setText(signParams.getTsaServerPassword());
			// Set save password.
			tsaSavePasswordBox.setSelected(signParams.tsaServerSavePassword);
			// Set TSA server policy OID.
			tsaPolicyOidField.setText(signParams.getTsaServerPolicyOid());
			// Set hash algorithm.
			if (signParams.getHashAlgorithm() != null)
				hashAlgorithmBox.setSelectedItem(signParams.getHashAlgorithm().name());
			else
				hashAlgorithmBox.setSelectedItem(HashAlgorithmEnum.SHA1.name());
			// Set is include CRLs checked.
			includeCrlsBox.setSelected(signParams.isIncludeCrls());
			// Set include OCSP response checked.
			includeOcspBox.setSelected(signParams.isIncludeOcspResponse());
			// Set proxy server host.
			proxyHostField.setText(signParams.getProxyServerHost());
			// Set proxy server port.
			proxyPortField.setText(Integer.toString(signParams.getProxyServerPort()));
		}

		// The input and output directories come from the controller's save directory, not from
		// signParams. The checkboxes and suffix come from signParams.
		if (FeatureFlags.isEnabled("digisigner_batchSigningTab")) {
			// Set batch input directory.
			File directory = dialogController.getSaveDirectory();
			String suffixMsg = Messages.get("digiSigner.dialog.signPdf.batchSigning.saveFilesSuffix.msg");

			// With no save directory, both directory fields keep the text they had, which is empty
			// on first population.
			if (directory != null) {
				batchInputDirField.setText(directory.getAbsolutePath());
				// The output path is the absolute input path with the suffix message text appended
				// directly, with no separator added, so it names a sibling directory.
				batchOutputDirField.setText(directory.getAbsolutePath() + suffixMsg);
			}

			// Set save in directory.
			saveInDirectoryBox.setSelected(signParams.saveFilesInDir);
			// Set save files with suffix.
			saveFilesAsBox.setSelected(signParams.saveFilesWithSuffix);

			// A null suffix falls back to the same message used for the output directory. After
			// this, updateBatchFieldsEnabled runs last, so enabled states follow the checkbox
			// values just set.
			if (signParams.saveFilesSuffix != null)
				saveFilesSuffixField.setText(signParams.saveFilesSuffix);
			// Otherwise set the default suffix.
			else
				saveFilesSuffixField.setText(suffixMsg);

			// Set include subdirectories.
			includeSubdirectoriesBox.setSelected(signParams.includeSubdirs);
			// Update enabled fields.
			updateBatchFieldsEnabled();
		}
	}

	/**
	 * Set preview image.
	 *
	 * @param	image preview image.
	 */
	public final void setPreviewImage(BufferedImage image) {
		// previewLabel exists only when the appearance mode is not INVISIBLE. pack resizes the
		// fixed-size dialog to fit the new image.
		previewLabel.setIcon(new ImageIcon(image));
		pack();
	}

	/**
	 * Get preview panel width.
	 *
	 * @return	preview panel width.
	 */
	public final int getPreviewWidth() {
		// The width comes from the last layout; it is 0 until the panel has been laid out.
		return previewPanel.getWidth();
	}

	/**
	 * Disable certification level selection.
	 */
	public final void disableCertificationLevel() {
		// Index 0 is selected before disabling, so buildSignParams then always reports
		// NOT_CERTIFIED.
		certificationLevelBox.setSelectedIndex(0);
		certificationLevelBox.setEnabled(false);
	}

	/**
	 * Get selected signature appearance.
	 *
	 * @return	selected appearance.
	 */
    public final SignatureAppearance getSelectedAppearance() {
      // appearanceBox exists only when the appearance mode is not INVISIBLE.
      return (SignatureAppearance) appearanceBox.getSelectedItem();
    }

	/**
	 * Update batch signing fields enabled.
	 */
	final void updateBatchFieldsEnabled() {
		// The output directory field and its browse button are enabled only while
		// save-in-directory is checked, and the suffix field only while save-as is checked.
		batchOutputDirField.setEnabled(saveInDirectoryBox.isSelected());
		outputDirBrowseButton.setEnabled(saveInDirectoryBox.isSelected());
		saveFilesSuffixField.setEnabled(saveFilesAsBox.isSelected());
	}

	/**
	 * Add component to grid panel using given constraints.
	 *
     * @param	panel panel to add component to.
     * @param	component component to add.
	 * @param	x the column of the cell.
	 * @param	y the row of the cell.
	 * @param	width the number of columns spanned.
	 * @param	constraints the constraints used to lay out components.
	 */
	private static void addToGrid(JPanel panel, Component component, int x, int y, 
			int width, GridBagConstraints constraints) {
		// The constraints object is changed in place, and GridBagLayout keeps its own copy when
		// the component is added, so callers can keep changing and reusing one object.
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = width;
		panel.add(component, constraints);
	}

	/**
	 * Activate and focus the first enabled signature panel.
	 */
	private void focusFirstSignature() {
		// Rows are visited in the map's insertion order. Only the first enabled row is activated
		// and focused; with no enabled rows, nothing happens.
		SignatureRow row;
		// Sign panel.
		SignaturePanel panel;
		
		// Go through signatures.
		for (Iterator iter = signatureRows.values().iterator(); iter.hasNext();) {
			// Get row.
			row = (SignatureRow) iter.next();
			// Get signature panel.
			panel = row.getSignaturePanel();
			// If panel is enabled.
			if (panel.isEnabled()) {
				// Activate.
				panel.activate();
				// Request focus.
				panel.requestFocusInWindow();
				// Stop looping.
				return;
			}
		}
	}

	/**
	 * Trim string.
	 *
	 * @param	text string to be trimmed.
	 *
	 * @return	trimmed string.
	 */
	private static String trimOrNull(String text) {
		// Null stays null. An all-blank text becomes an empty string, not null.
		return text != null ? text.trim() : null;
	}

	/**
	 * Show the batch sign button on the batch signing tab and the sign button otherwise.
	 *
	 * @param	tabIndex selected tab index.
	 */
	final void switchSignButton(int tabIndex) {
		// No-op until the constructor has created signButtonPanel. The panel's single button is
		// cleared and replaced according to the tab index.
		if (signButtonPanel != null) {
			signButtonPanel.removeAll();
			JButton button;
			// The batch signing tab comes last: index 2 after the advanced tab (common 0, advanced 1,
			// batch 2), else index 1; any other index shows the normal sign control.
			if (tabIndex == (FeatureFlags.isEnabled("digisigner_advancedTab") ? 2 : 1)) {
				// Create batch sign button on first use.
				if (batchSignButton == null) {
					// Built and registered with the batch controller only once; later switches
					// reuse the same button.
					batchSignButton = new BatchSignButton(this,
						Messages.get("digiSigner.dialog.signPdf.button.batchSign.label"));
					dialogController.getBatchController().registerBatchSignButton(batchSignButton);
				}
				button = batchSignButton;
			} else {
				if (signButton == null) {
					// createSignButton stores the new control in signButton, which is then read
					// just below.
					createSignButton();
				}
				button = signButton;
			}
			signButtonPanel.add(button, BorderLayout.LINE_END);
			// The controller is told which button is now shown, batch or normal.
			dialogController.registerSignControl(button);
			// revalidate lays out the new child and repaint redraws the panel after the swap.
			signButtonPanel.revalidate();
			signButtonPanel.repaint();
		}
	}

	/**
	 * Get the existing directory given in a text field.
	 *
	 * @param	field directory text field.
	 *
	 * @return	directory, or null if the field is empty or the directory doesn't exist.
	 */
	final File getDirectory(JTextField field) {
		// A null or empty text yields null without touching the file system.
		if (StringUtils.isNullOrEmpty(field.getText())) {
			return null;
		}
		File directory = new File(field.getText());
		// A missing path or a plain file yields null.
		if (!directory.isDirectory()) {
			return null;
		}
		return directory;
	}
}
