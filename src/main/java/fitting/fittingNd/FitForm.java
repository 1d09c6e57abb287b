/*
 * Builds the main Swing window for fitting point clouds in geometric algebras and leaves the
 * actual work to a subclass through six abstract hooks. Button handlers collect paths into text
 * fields through file choosers, then call the hooks for fitting, visualizing, loading an algebra
 * directory, loading a cloud list and loading or saving settings. The subclass reads the form's
 * state back through getters and fills the combo boxes and result area through the protected
 * setters. The internal/external radio buttons and the two tabs mirror each other, so either
 * control selects the algebra source. The constructor must finish before any accessor is used,
 * because every component is created there.
 */
package fitting.fittingNd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Being abstract, this frame is never shown directly; a subclass supplies the six hooks and
 * decides what each combo box holds.
 */
public abstract class FitForm extends JFrame {

    /**
     * Holds both radio buttons, so selecting one deselects the other and exactly one algebra
     * source is active at a time.
     */
    private ButtonGroup buttonGroupInternalExternal;
    private JButton jButtonChooseAlgebraDir;
    private JButton jButtonChooseLwJglPath;
    private JButton jButtonChooseMaximaCommand;
    private JButton jButtonChoosePointCloudFile;
    private JButton jButtonLoadSettings;
    private JButton jButtonSaveSettings;
    private JButton jButtonStartFitting;
    private JButton jButtonVisualize;
    /**
     * The external and internal algebra combos are read back with a cast to Algebra, so only
     * Algebra objects should be put into them through setExtAlgebras and setIntAlgebras.
     */
    private JComboBox jComboBoxExtAlgebraName;
    private JComboBox jComboBoxIntAlgebraName;
    /**
     * Items come from setPointClouds and are read back with a cast to String by
     * getSelectedPointCloud.
     */
    private JComboBox jComboBoxSelectedPointCloud;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanelExternalAlgebra;
    private JPanel jPanelFitting;
    private JPanel jPanelGADefinition;
    private JPanel jPanelInternal;
    private JRadioButton jRadioButtonExternal;
    private JRadioButton jRadioButtonInternal;
    private JScrollPane jScrollPane1;
    /**
     * Tab index 0 is the internal algebra panel and index 1 the external one, following the order
     * of the addTab calls; the radio handlers and the change listener depend on these two indices.
     */
    private JTabbedPane jTabbedPaneInExtGA;
    /**
     * Read-only output area; only setFittedMultivector changes its text.
     */
    private JTextArea jTextAreaFittedMultivector;
    /**
     * These four text fields are the single source of the paths and command returned by the
     * getters; the choosers write canonical paths into them and the setters write raw strings.
     */
    private JTextField jTextFieldAlgebraDir;
    private JTextField jTextFieldLwJglPath;
    private JTextField jTextFieldMaximaCommand;
    private JTextField jTextFieldPointCloudFile;

    /**
     * Creates new form FitForm
     */
    public FitForm() {
        // Every field stays null until this call returns, so no getter, setter or hook may run
        // before construction completes.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // All components are created first so that the listeners and layouts below can refer to
        // any of them regardless of order.
        buttonGroupInternalExternal = new ButtonGroup();
        jPanelGADefinition = new JPanel();
        jRadioButtonInternal = new JRadioButton();
        jTabbedPaneInExtGA = new JTabbedPane();
        jPanelInternal = new JPanel();
        jLabel2 = new JLabel();
        jComboBoxIntAlgebraName = new JComboBox<>();
        jPanelExternalAlgebra = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldAlgebraDir = new JTextField();
        jButtonChooseAlgebraDir = new JButton();
        jLabel6 = new JLabel();
        jComboBoxExtAlgebraName = new JComboBox<>();
        jRadioButtonExternal = new JRadioButton();
        jPanelFitting = new JPanel();
        jButtonStartFitting = new JButton();
        jTextFieldPointCloudFile = new JTextField();
        jButtonChoosePointCloudFile = new JButton();
        jButtonVisualize = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextAreaFittedMultivector = new JTextArea();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jComboBoxSelectedPointCloud = new JComboBox<>();
        jLabel5 = new JLabel();
        jPanel1 = new JPanel();
        jLabel7 = new JLabel();
        jTextFieldMaximaCommand = new JTextField();
        jButtonChooseMaximaCommand = new JButton();
        jLabel8 = new JLabel();
        jTextFieldLwJglPath = new JTextField();
        jButtonChooseLwJglPath = new JButton();
        jButtonLoadSettings = new JButton();
        jButtonSaveSettings = new JButton();

        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Fitting in geometric algebras");

        jPanelGADefinition.setBorder(BorderFactory.createTitledBorder("Geometric algebra definition"));

        buttonGroupInternalExternal.add(jRadioButtonInternal);
        // Internal is the default selection, which matches the tabbed pane's default of showing
        // its first tab, the internal panel.
        jRadioButtonInternal.setSelected(true);
        jRadioButtonInternal.setText("internal");
        jRadioButtonInternal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonInternalActionPerformed(evt);
            }
        });

        // Any tab switch, by the user or by setSelectedIndex, routes to the handler that selects
        // the matching radio button.
        jTabbedPaneInExtGA.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jTabbedPaneInExtGAStateChanged(evt);
            }
        });

        jLabel2.setText("algebraName");

        // The internal panel holds one label and an algebra combo fixed at 470 pixels wide.
        GroupLayout jPanelInternalLayout = new GroupLayout(jPanelInternal);
        jPanelInternal.setLayout(jPanelInternalLayout);
        jPanelInternalLayout.setHorizontalGroup(
            jPanelInternalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInternalLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addGap(38, 38, 38)
                .addComponent(jComboBoxIntAlgebraName, GroupLayout.PREFERRED_SIZE, 470, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(77, Short.MAX_VALUE))
        );
        jPanelInternalLayout.setVerticalGroup(
            jPanelInternalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelInternalLayout.createSequentialGroup()
                .addGap(33, 33, 33)
                .addGroup(jPanelInternalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxIntAlgebraName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addContainerGap(35, Short.MAX_VALUE))
        );

        // Added first, so this tab gets index 0, the index the internal radio handler and
        // setInternal select.
        jTabbedPaneInExtGA.addTab("Internal GA", jPanelInternal);

        jLabel1.setText("algebraDir");

        jButtonChooseAlgebraDir.setText("Choose dir");
        jButtonChooseAlgebraDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonChooseAlgebraDirActionPerformed(evt);
            }
        });

        jLabel6.setText("algebraName");

        // The directory field and the algebra combo share one column to the right of the labels,
        // and the Choose dir button sits on its own row.
        GroupLayout jPanelExternalAlgebraLayout = new GroupLayout(jPanelExternalAlgebra);
        jPanelExternalAlgebra.setLayout(jPanelExternalAlgebraLayout);
        jPanelExternalAlgebraLayout.setHorizontalGroup(
            jPanelExternalAlgebraLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelExternalAlgebraLayout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addGroup(jPanelExternalAlgebraLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelExternalAlgebraLayout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 113, Short.MAX_VALUE)
                        .addGroup(jPanelExternalAlgebraLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxExtAlgebraName, GroupLayout.PREFERRED_SIZE, 436, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldAlgebraDir, GroupLayout.PREFERRED_SIZE, 342, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanelExternalAlgebraLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonChooseAlgebraDir)))
                .addGap(31, 31, 31))
        );
        jPanelExternalAlgebraLayout.setVerticalGroup(
            jPanelExternalAlgebraLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelExternalAlgebraLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelExternalAlgebraLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextFieldAlgebraDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonChooseAlgebraDir))
                .addGap(18, 18, 18)
                .addGroup(jPanelExternalAlgebraLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxExtAlgebraName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // Added second, so this tab gets index 1, the index used for the external choice.
        jTabbedPaneInExtGA.addTab("External GA", jPanelExternalAlgebra);

        // Joining the same group means selecting external clears internal; the group allows no
        // state with both selected.
        buttonGroupInternalExternal.add(jRadioButtonExternal);
        jRadioButtonExternal.setText("external");
        jRadioButtonExternal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonExternalActionPerformed(evt);
            }
        });

        // The two radio buttons sit in one row above the tabbed pane, which is fixed at a height
        // of 116 pixels.
        GroupLayout jPanelGADefinitionLayout = new GroupLayout(jPanelGADefinition);
        jPanelGADefinition.setLayout(jPanelGADefinitionLayout);
        jPanelGADefinitionLayout.setHorizontalGroup(
            jPanelGADefinitionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGADefinitionLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelGADefinitionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPaneInExtGA)
                    .addGroup(jPanelGADefinitionLayout.createSequentialGroup()
                        .addComponent(jRadioButtonInternal)
                        .addGap(18, 18, 18)
                        .addComponent(jRadioButtonExternal)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelGADefinitionLayout.setVerticalGroup(
            jPanelGADefinitionLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelGADefinitionLayout.createSequentialGroup()
                .addGroup(jPanelGADefinitionLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButtonInternal)
                    .addComponent(jRadioButtonExternal))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jTabbedPaneInExtGA, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanelFitting.setBorder(BorderFactory.createTitledBorder("Fitting"));

        jButtonStartFitting.setText("Start fitting");
        // Start fitting and Visualize both delegate straight to abstract hooks, so what they do
        // depends entirely on the subclass.
        jButtonStartFitting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonStartFittingActionPerformed(evt);
            }
        });

        jButtonChoosePointCloudFile.setText("Choose file");
        // Choosing a file here also triggers the cloud list to be reloaded, through the handler
        // below.
        jButtonChoosePointCloudFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonChoosePointCloudFileActionPerformed(evt);
            }
        });

        jButtonVisualize.setText("Visualize");
        jButtonVisualize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonVisualizeActionPerformed(evt);
            }
        });

        // Line wrap lets a long multivector expression stay within the width of the scroll pane
        // instead of scrolling sideways.
        jTextAreaFittedMultivector.setEditable(false);
        jTextAreaFittedMultivector.setColumns(20);
        jTextAreaFittedMultivector.setLineWrap(true);
        jTextAreaFittedMultivector.setRows(5);
        jScrollPane1.setViewportView(jTextAreaFittedMultivector);

        jLabel3.setText("Point clouds file");

        jLabel4.setText("Fitted multivector");

        jLabel5.setText("Point cloud to fit");

        // The fitting panel has rows for the file path, the cloud combo, the two action buttons
        // and the result area with a fixed height of 124 pixels.
        GroupLayout jPanelFittingLayout = new GroupLayout(jPanelFitting);
        jPanelFitting.setLayout(jPanelFittingLayout);
        jPanelFittingLayout.setHorizontalGroup(
            jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelFittingLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(jPanelFittingLayout.createSequentialGroup()
                        .addGroup(jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel5))
                        .addGap(18, 18, 18)
                        .addGroup(jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jComboBoxSelectedPointCloud, 0, 340, Short.MAX_VALUE)
                            .addComponent(jTextFieldPointCloudFile))
                        .addGap(18, 18, 18)
                        .addComponent(jButtonChoosePointCloudFile, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanelFittingLayout.createSequentialGroup()
                        .addGroup(jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4)
                            .addGroup(jPanelFittingLayout.createSequentialGroup()
                                .addGap(136, 136, 136)
                                .addComponent(jButtonStartFitting, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(118, 118, 118)
                                .addComponent(jButtonVisualize, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelFittingLayout.setVerticalGroup(
            jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelFittingLayout.createSequentialGroup()
                .addGroup(jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldPointCloudFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonChoosePointCloudFile)
                    .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxSelectedPointCloud, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 21, Short.MAX_VALUE)
                .addGroup(jPanelFittingLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonStartFitting)
                    .addComponent(jButtonVisualize))
                .addGap(5, 5, 5)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel1.setBorder(BorderFactory.createTitledBorder("Other Settings"));

        jLabel7.setText("maxima command");

        jButtonChooseMaximaCommand.setText("Choose maxima.bat");
        // Only the text field is updated; no hook is called for the maxima command or, below, for
        // the LWJGL path.
        jButtonChooseMaximaCommand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonChooseMaximaCommandActionPerformed(evt);
            }
        });

        jLabel8.setText("LWJGL natives path");

        jButtonChooseLwJglPath.setText("Choose dir");
        jButtonChooseLwJglPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonChooseLwJglPathActionPerformed(evt);
            }
        });

        // Both settings rows use text fields 365 pixels wide, with their choose buttons aligned on
        // the right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jTextFieldLwJglPath, GroupLayout.PREFERRED_SIZE, 365, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jTextFieldMaximaCommand, GroupLayout.PREFERRED_SIZE, 365, GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)))
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jButtonChooseMaximaCommand, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonChooseLwJglPath, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(jTextFieldMaximaCommand, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonChooseMaximaCommand))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(jTextFieldLwJglPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonChooseLwJglPath))
                .addGap(0, 17, Short.MAX_VALUE))
        );

        jButtonLoadSettings.setText("Load settings");
        jButtonLoadSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonLoadSettingsActionPerformed(evt);
            }
        });

        jButtonSaveSettings.setText("Save settings");
        jButtonSaveSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveSettingsActionPerformed(evt);
            }
        });

        // The content pane stacks the algebra definition, the other settings, the fitting panel
        // and a row with the load and save buttons, from top to bottom.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelFitting, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelGADefinition, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(161, 161, 161)
                .addComponent(jButtonLoadSettings)
                .addGap(118, 118, 118)
                .addComponent(jButtonSaveSettings)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelGADefinition, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelFitting, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonLoadSettings)
                    .addComponent(jButtonSaveSettings))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the frame to the preferred sizes of the layouts above; nothing else sets the
        // window size.
        pack();
    }// </editor-fold>

    /**
     * The cloud list is loaded only when the user approves a file and its canonical path was
     * stored; the File is rebuilt from the field, so the hook receives that canonical path.
     */
    private void jButtonChoosePointCloudFileActionPerformed(ActionEvent evt) {
        if (selectFile(jTextFieldPointCloudFile)) {
            loadCloudList(new File(jTextFieldPointCloudFile.getText()));
        }
    }

    /**
     * No checks happen here; the subclass must read and check the form state itself in
     * startFitting.
     */
    private void jButtonStartFittingActionPerformed(ActionEvent evt) {
        startFitting();
    }

    /**
     * Same pattern as the point cloud chooser: the hook runs only after a directory was approved
     * and written to the field as a canonical path.
     */
    private void jButtonChooseAlgebraDirActionPerformed(ActionEvent evt) {
        if (selectDirectory(jTextFieldAlgebraDir)) {
            loadExternalAlgebraDir(new File(jTextFieldAlgebraDir.getText()));
        }
    }

    private void jButtonVisualizeActionPerformed(ActionEvent evt) {
        visualize();
    }

    /**
     * Switching the tab fires the change listener, which then selects this same radio button, so
     * the two controls end up in agreement.
     */
    private void jRadioButtonExternalActionPerformed(ActionEvent evt) {
        jTabbedPaneInExtGA.setSelectedIndex(1);
    }

    private void jRadioButtonInternalActionPerformed(ActionEvent evt) {
        jTabbedPaneInExtGA.setSelectedIndex(0);
    }

    /**
     * The return value of selectFile is ignored because nothing further depends on the maxima
     * command being chosen.
     */
    private void jButtonChooseMaximaCommandActionPerformed(ActionEvent evt) {
        selectFile(jTextFieldMaximaCommand);
    }

    /**
     * Keeps the radios in step with the tabs; any index other than 0 or 1, such as the -1 a tabbed
     * pane reports with no selection, leaves the radios unchanged.
     */
    private void jTabbedPaneInExtGAStateChanged(ChangeEvent evt) {
        switch (jTabbedPaneInExtGA.getSelectedIndex()) {
            case 0:
                jRadioButtonInternal.setSelected(true);
                break;
            case 1:
                jRadioButtonExternal.setSelected(true);
                break;
        }
    }

    /**
     * As with the maxima command, only the field is updated and the result is not used.
     */
    private void jButtonChooseLwJglPathActionPerformed(ActionEvent evt) {
        selectDirectory(jTextFieldLwJglPath);
    }

    /**
     * The chooser starts in its default directory, has no parent window, and does nothing if the
     * user cancels.
     */
    private void jButtonLoadSettingsActionPerformed(ActionEvent evt) {
        JFileChooser jFC = new JFileChooser();
        if (JFileChooser.APPROVE_OPTION == jFC.showOpenDialog(null)) {
            loadSettings(jFC.getSelectedFile());
        }
    }

    /**
     * The selected file is passed on whether or not it exists yet; the subclass hook decides how
     * to create or overwrite it.
     */
    private void jButtonSaveSettingsActionPerformed(ActionEvent evt) {
        JFileChooser jFC = new JFileChooser();
        if (JFileChooser.APPROVE_OPTION == jFC.showSaveDialog(null)) {
            saveSettings(jFC.getSelectedFile());
        }
    }

    /**
     * The radio button, not the tab, is treated as the authority on the algebra source; the
     * listeners keep the two equal.
     */
    public boolean isInternal() {
        return jRadioButtonInternal.isSelected();
    }

    /**
     * Sets the radio and the tab together so the state is consistent immediately, whichever
     * listener fires afterwards.
     */
    public void setInternal(boolean internal) {
        if (internal) {
            jRadioButtonInternal.setSelected(true);
            jTabbedPaneInExtGA.setSelectedIndex(0);
        } else {
            jRadioButtonExternal.setSelected(true);
            jTabbedPaneInExtGA.setSelectedIndex(1);
        }
    }

    /**
     * Wraps the raw field text without checking it; the File may not exist and may not be a
     * directory.
     */
    public File getExtAlgebraDir() {
        return new File(jTextFieldAlgebraDir.getText());
    }

    /**
     * Unlike the chooser, this writes the given string as is, without canonicalizing it, and
     * always calls the load hook, for example when settings are restored.
     */
    public void setExtAlgebraDir(String dir) {
        jTextFieldAlgebraDir.setText(dir);
        loadExternalAlgebraDir(new File(dir));
    }

    /**
     * Returns whatever the field holds, whether a canonical path from the chooser or a raw string
     * from setPointCloudsFile.
     */
    public File getPointCloudFile() {
        return new File(jTextFieldPointCloudFile.getText());
    }

    /**
     * Invoked only by the Start fitting button; a result can be shown through
     * setFittedMultivector.
     */
    protected abstract void startFitting();

    protected abstract void visualize();

    /**
     * Opens in the folder named by the field's current text and accepts files only. On approval
     * the canonical path is stored, so a choice such as /a/b/../c.txt is written as /a/c.txt. It
     * returns true only in that case. Cancelling returns false, and an IOException from resolving
     * the path is logged and also returns false, leaving the field unchanged in both cases.
     */
    protected boolean selectFile(JTextField jTextField) {
        JFileChooser jFC = new JFileChooser(new File(jTextField.getText()));
        jFC.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (JFileChooser.APPROVE_OPTION == jFC.showOpenDialog(null)) {
            try {
                jTextField.setText(jFC.getSelectedFile().getCanonicalPath());
                return true;
            } catch (IOException ex) {
                Logger.getLogger(FitForm.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Same contract as selectFile but restricted to directories: true only after an approved
     * directory's canonical path is written to the field, false on cancel or on a logged
     * IOException.
     */
    protected boolean selectDirectory(JTextField jTextField) {
        JFileChooser jFC = new JFileChooser(new File(jTextField.getText()));
        jFC.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (JFileChooser.APPROVE_OPTION == jFC.showOpenDialog(null)) {
            try {
                jTextField.setText(jFC.getSelectedFile().getCanonicalPath());
                return true;
            } catch (IOException ex) {
                Logger.getLogger(FitForm.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the field text with no trimming or check that the command exists.
     */
    public String getMaximaCommand() {
        return jTextFieldMaximaCommand.getText();
    }

    /**
     * Called both from the directory chooser and from setExtAlgebraDir; it is expected to fill the
     * external algebra combo, for example through setExtAlgebras.
     */
    protected abstract void loadExternalAlgebraDir(File dir);

    /**
     * Receives whatever file the open dialog approved; restoring the form is up to the subclass,
     * which can use the setters here.
     */
    protected abstract void loadSettings(File file);

    protected abstract void saveSettings(File file);

    /**
     * The cast requires the combo items to be Strings; with an empty model the selection is null
     * and null is returned.
     */
    protected String getSelectedPointCloud() {
        return (String) jComboBoxSelectedPointCloud.getSelectedItem();
    }

    /**
     * The cast and the field read require a selected Algebra item; an empty combo yields a null
     * selection and a NullPointerException, and any other item type yields a ClassCastException.
     */
    protected String getIntAlgebraName() {
        return ((Algebra) jComboBoxIntAlgebraName.getSelectedItem()).name;
    }

    /**
     * Same requirements as getIntAlgebraName, applied to the external algebra combo.
     */
    protected String getExtAlgebraName() {
        return ((Algebra) jComboBoxExtAlgebraName.getSelectedItem()).name;
    }

    /**
     * Replaces the whole model instead of editing it, so earlier items and the earlier selection
     * are dropped; a DefaultComboBoxModel built from a non-empty array starts with its first item
     * selected.
     */
    protected void setIntAlgebras(Object[] algebras) {
        jComboBoxIntAlgebraName.setModel(new DefaultComboBoxModel(algebras));
    }

    protected void setExtAlgebras(Object[] algebras) {
        jComboBoxExtAlgebraName.setModel(new DefaultComboBoxModel(algebras));
    }

    /**
     * Rebuilding the model resets the selection to the first cloud, so a saved choice must be
     * restored afterwards with setSelectedPointCloud.
     */
    protected void setPointClouds(Object[] pointClouds) {
        jComboBoxSelectedPointCloud.setModel(new DefaultComboBoxModel(pointClouds));
    }

    /**
     * The combo is not editable, so the selection changes only if an item equal to the argument is
     * already in the model; otherwise the current selection stays.
     */
    protected void selectIntAlgebra(Object algebra) {
        jComboBoxIntAlgebraName.setSelectedItem(algebra);
    }

    protected void selectExtAlgebra(Object algebra) {
        jComboBoxExtAlgebraName.setSelectedItem(algebra);
    }

    /**
     * Called after a file is chosen and from setPointCloudsFile; it is expected to fill the cloud
     * combo, for example through setPointClouds.
     */
    protected abstract void loadCloudList(File file);

    /**
     * Returns exactly what was last set, or what the text area held initially if nothing was set.
     */
    public String getFittedMultivector() {
        return jTextAreaFittedMultivector.getText();
    }

    protected void setFittedMultivector(String fittedMultivector) {
        jTextAreaFittedMultivector.setText(fittedMultivector);
    }

    /**
     * Sets the field and reloads the cloud list in one step, so the combo is refreshed before
     * setSelectedPointCloud is called during settings restore.
     */
    protected void setPointCloudsFile(String file) {
        jTextFieldPointCloudFile.setText(file);
        loadCloudList(new File(file));
    }

    /**
     * Like the algebra selectors, this only takes effect when the combo already holds an equal
     * String, so loadCloudList must have filled it first.
     */
    protected void setSelectedPointCloud(String cloud) {
        jComboBoxSelectedPointCloud.setSelectedItem(cloud);
    }

    /**
     * Returns the raw field text; the path is not checked here.
     */
    protected String getLwJglPath() {
        return jTextFieldLwJglPath.getText();
    }

    /**
     * Only the field changes; no chooser opens and no hook runs.
     */
    protected void setMaximaCommand(String maximaCommand) {
        jTextFieldMaximaCommand.setText(maximaCommand);
    }

    /**
     * Only the field changes, like setMaximaCommand; the value is used only when a subclass reads
     * getLwJglPath.
     */
    protected void setLwJglPath(String lwJglPath) {
        jTextFieldLwJglPath.setText(lwJglPath);
    }
}
