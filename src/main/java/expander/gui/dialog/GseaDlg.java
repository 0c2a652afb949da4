/*
 * Builds and reads a Swing dialog that collects the parameters for a Gene Set Enrichment Analysis
 * run. The parameters are where the ranks come from (a ranks file, two GE conditions, or phenotype
 * labels with a ranking metric), which gene set collection to use, the rank power and the number
 * of permutations. The constructor stores its flags and then calls initControls, which adds every
 * panel to the base dialog's central area. It also wires radio button listeners that enable the
 * input panel matching each choice and disable the others. In rank-file-only mode, only the
 * organism chooser and the ranks file row are shown for the rank source. The caller reads the
 * getters once validateInput has checked the chosen files and the permutation count, and
 * addValsToCombo points the file choosers at previously used paths registered in comboHash.
 */
package expander.gui.dialog;

import edu.tau.compbio.gui.dialog.ControlGroupPanel;

import expander.ds.OrganismInfo;
import expander.ds.Preferences;
import expander.operations.GseaOp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edit dialogue for GSEA.
 */
public class GseaDlg extends BasicDlg {
    /**
     * Names of the dialog actions handed to the BasicDlg constructor.
     */
    private static final String[] ACTIONS = new String[]{"OK", "Cancel"};
    /**
     * Sentinel entry appended after the sorted organisms in the organism combo, built with the
     * NONE id ordinal; getOrganism reports it as null.
     */
    public static final OrganismInfo OTHER_ORG = new OrganismInfo("Other", OrganismInfo.OrgID.NONE.ordinal());

    protected StringComboBox organismCombo; //The organism to be applied to the generated gene sets
    private JComboBox groupingSolsBox; //organism-specific clustering solutions for gene sets
    private JComboBox conditionsCombo1;
    private JComboBox conditionsCombo2;
    private JTextField dataNameField;
    private JTextField orgIDsField; //read-only field detailing the allowed gene IDs for the selected organism
    private static final String TITLE = "Gene Set Enrichment Analysis";
    protected JRadioButton ranksFromLabel;
    protected JRadioButton ranksFromFile;
    protected JRadioButton ranksFromGE;

    protected JRadioButton signalToNoise;
    protected JRadioButton classDiff;
    protected JRadioButton classLog;
    protected JRadioButton classRatio;

    protected JRadioButton positional;
    protected JRadioButton curated;
    protected JRadioButton motif;
    protected JRadioButton computational;
    protected JRadioButton go;
    protected JRadioButton oncogenic;
    protected JRadioButton immune;

    protected JRadioButton phenFileOpt; //take the phenotype labels from a file
    protected JRadioButton phenOriginalOpt; //take the phenotype labels from the data
    protected JRadioButton wikipathwaysOpt;
    protected JRadioButton keggOpt;
    protected JRadioButton clustOpt; //(GSEA) use a grouping solution as the gene sets
    protected JRadioButton geneSetsFileOpt; //(GSEA) use a user-provided file to define the gene sets

    protected LoadFilePanel labelsFilePanel; //file defining the phenotype classes
    protected LoadFilePanel geneSetsFileField; //The gene sets file to create the rp set with
    protected LoadFilePanel ranksFileField; //path to rank file;
    protected ControlGroupPanel phenPanel;

    private JSpinner power; //(GSEA) rank power parameter (defined by GSEA, as "HitPowerExp"
    private JTextField permNumber; //Number of permutations
    /**
     * Read only by validateInput; it is assigned after initControls has run, which uses its own
     * parameter copy of the same flag instead.
     */
    private boolean allowPhenFromData; //determines whether class labels can be extracted from the data file
    private JCheckBox reverseOrder;
    private ControlGroupPanel collGroup;
    private ControlGroupPanel orgPanel = null;
    /**
     * Name of the initial organism, or null when none is given; initControls uses it to build the
     * organism's gene sets directory path.
     */
    private String orgName = null;
    /**
     * Copy of onlyRankFile; when true the gene sets file chooser is given no starting file.
     */
    private boolean rankList = false;

    /**
     * Condition names used to fill both GE condition combos.
     */
    private String[] condTitles;
    /**
     * When false, no base condition combo is built and getBaseCondSel returns null without
     * touching it.
     */
    private boolean needBase;
    private ControlGroupPanel gePanel;

    public GseaDlg(JFrame owner, int inRpSetSelection, int inGeneSetGroupSelection, OrganismInfo inOrganism,
                   Collection<OrganismInfo> orgs, String inCatFilePath, List<String> inClustSolNames,
                   ActionListener inListener, int inPermNum, int inHitPowerExp, boolean allowPhenFromData,
                   boolean onlyRankFile, String[] inCondTitles, boolean inNeedBase) {
        super(owner, TITLE, inListener, ACTIONS);
        if (inOrganism != null) {
            orgName = inOrganism.getName();
        }
        rankList = onlyRankFile;
        condTitles = inCondTitles;
        needBase = inNeedBase;
        // The allowPhenFromData field is still unset here, so initControls must rely on the
        // parameter it is passed.
        initControls(inOrganism, orgs, inRpSetSelection, inGeneSetGroupSelection, inClustSolNames, inCatFilePath, orgName, inPermNum, inHitPowerExp, allowPhenFromData, onlyRankFile);
        this.allowPhenFromData = allowPhenFromData;
    }

    private void initControls(OrganismInfo inOrganism, Collection<OrganismInfo> orgs,
                              int inRpSetSelection, int inGeneSetGroupSelection, List<String> inClustSolNames, String inCatFilePath,
                              String inOrgName, int inPermNum, int inHitPowerExp, boolean inAllowPhenFromData, boolean onlyRankFile) {
        // The organism chooser exists only in rank-file-only mode, and it goes first in the
        // central area; organismCombo is null otherwise.
        if (onlyRankFile) {
            orgPanel = createOrgPanel(inOrganism, orgs);
            central.add(orgPanel);
        }
        ranksFromLabel = new JRadioButton("Rank by labels");
        ranksFromFile = new JRadioButton("Load ranks");
        ranksFromGE = new JRadioButton("Rank by GE data");

        // The base combo is added only when a base condition is needed, and the test combo only
        // outside rank-file-only mode, so either combo field may stay null.
        gePanel = new ControlGroupPanel("GE Rank Conditions", true);
        if (needBase) {
            JLabel baseLabel = new JLabel("Base condition:");
            conditionsCombo1 = new JComboBox(condTitles);
            conditionsCombo1.setMaximumSize(new Dimension(100, 20));
            gePanel.addControl(null, baseLabel, 4, 0);
            gePanel.addControl(null, conditionsCombo1, 0, 1);
        }
        if (!onlyRankFile) {
            JLabel testLabel = new JLabel("Test condition:");
            conditionsCombo2 = new JComboBox(condTitles);
            conditionsCombo2.setMaximumSize(new Dimension(100, 20));
            gePanel.addControl(null, testLabel, 4, 0);
            gePanel.addControl(null, conditionsCombo2, 0, 1);
        }
        gePanel.placeControls();
        ButtonGroup group1 = new ButtonGroup();
        group1.add(ranksFromLabel);
        group1.add(ranksFromFile);
        group1.add(ranksFromGE);
        ranksFileField = new LoadFilePanel(null, " ", true);
        // Registering the combo under its preference key lets addValsToCombo find it later by that
        // key.
        comboHash.put(Preferences.RANKS_FILE_FIELD, ranksFileField.getFileNameCombo());
        // The phenPanel used here is created further down; that works because these listeners run
        // only on user clicks after construction has finished.
        ranksFromLabel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ranksFileField.enableControls(false);
                phenPanel.enableControls(true);
                gePanel.enableControls(false);
            }
        });
        ranksFromFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ranksFileField.enableControls(true);
                phenPanel.enableControls(false);
                gePanel.enableControls(false);
            }
        });
        ranksFromGE.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ranksFileField.enableControls(false);
                phenPanel.enableControls(false);
                gePanel.enableControls(true);
            }
        });
        // The GE panel starts disabled, and only the ranksFromGE listener enables it.
        gePanel.enableControls(false);
        // The ranks file row is added in both modes, whereas the rows below exist only when the
        // data itself can be ranked.
        JPanel rankFilePanel = (JPanel) central.add(new JPanel(new BorderLayout()));
        rankFilePanel.add(ranksFromFile, BorderLayout.WEST);
        rankFilePanel.add(ranksFileField, BorderLayout.CENTER);

        phenPanel = new ControlGroupPanel("Phenotypes Labels", true);
        // In rank-file-only mode the GE row, the label row, the phenotype panel and the ranking
        // metric panel are never added to the dialog.
        if (!onlyRankFile) {
            JPanel rankGEPanel = (JPanel) central.add(new JPanel(new BorderLayout()));
            rankGEPanel.add(ranksFromGE, BorderLayout.WEST);
            central.add(gePanel);

            JPanel rankLabelPanel = (JPanel) central.add(new JPanel(new BorderLayout()));
            rankLabelPanel.add(ranksFromLabel, BorderLayout.WEST);
            central.add(phenPanel);
            central.add(createRpSetControls(inRpSetSelection));
        }
        if (!onlyRankFile) {
            // Label-based ranking is the default when ranking from the data; the phenotype panel
            // is enabled to match it and the GE panel stays off.
            ranksFromLabel.setSelected(true);
            phenPanel.enableControls(true);
            ranksFromGE.setSelected(false);
            gePanel.enableControls(false);
        }
        // In rank-file-only mode the file option is selected and its field enabled; otherwise
        // setSelected(false) leaves the group on ranksFromLabel and the field disabled.
        ranksFromFile.setSelected(onlyRankFile);
        ranksFileField.enableControls(onlyRankFile);
        phenOriginalOpt = new JRadioButton("Use condition subset");
        phenFileOpt = new JRadioButton("Condition subset from a File:");
        ButtonGroup group2 = new ButtonGroup();
        group2.add(phenOriginalOpt);
        group2.add(phenFileOpt);
        // An optional starting file for the phenotype chooser; a null path leaves the panel
        // without one.
        File catFile = null;
        if (inCatFilePath != null) {
            catFile = new File(inCatFilePath);
        }
        labelsFilePanel = new LoadFilePanel(catFile, " ", true);
        phenOriginalOpt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                labelsFilePanel.enableControls(false);
            }
        });
        phenFileOpt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                labelsFilePanel.enableControls(true);
            }
        });
        // Taking the condition subset from a file is the default choice.
        phenFileOpt.setSelected(true);
        comboHash.put(Preferences.PHENOTYPE_FILE_FIELD, labelsFilePanel.getFileNameCombo());
        phenPanel.addControl(null, phenOriginalOpt, 3, 0);
        phenPanel.addControl(null, phenFileOpt, 3, 0);
        phenPanel.addControl(null, labelsFilePanel, 3, 1);
        // When the data has no two-class phenotype, the file option is asserted again and its
        // field enabled; a user can still pick phenOriginalOpt, which validateInput then rejects.
        if (!inAllowPhenFromData) {
            phenFileOpt.setSelected(true);
            labelsFilePanel.enableControls(true);
        }
        phenPanel.placeControls();

        central.add(new JPanel()); //gray space

        collGroup = new ControlGroupPanel("Collection Group", true);
        wikipathwaysOpt = new JRadioButton("WikiPathways");
        keggOpt = new JRadioButton("KEGG");
        clustOpt = new JRadioButton("Grouping Solution");
        geneSetsFileOpt = new JRadioButton("Collection Group from File: ");

        ButtonGroup group3 = new ButtonGroup();
        group3.add(wikipathwaysOpt);
        group3.add(keggOpt);
        group3.add(clustOpt);
        group3.add(geneSetsFileOpt);
        //now workout if we should enable the clustOpt option
        if (inClustSolNames == null || inClustSolNames.isEmpty()) {
            clustOpt.setEnabled(false);
        }

        //start the gene sets file chooser at the organism's gene sets directory, if available
        String geneSetPath = "./organisms" + File.separator;
        File initialF = null;
        if (!rankList) {
            geneSetPath = "./organisms" + File.separator + orgName + File.separator + "geneSets" + File.separator;
            initialF = new File(geneSetPath);
            if (initialF.exists() && initialF.isDirectory()) {
                // File.list returns null on an I/O error, and its order is not guaranteed, so
                // "first entry" is whichever file it lists first.
                String[] content = initialF.list();
                if (content != null && content.length > 0) {
                    geneSetPath = geneSetPath + File.separator + content[0];
                }
                initialF = new File(geneSetPath);
            } else {
                geneSetPath = null;
                initialF = null;
            }
        }
        // initialF is null in rank-file-only mode or when the organism directory is missing.
        geneSetsFileField = new LoadFilePanel(initialF, " ", true);

        //Add it to the combo box hashmap also - this lets us access things later on
        comboHash.put(Preferences.GSEA_GENE_SET_FILE, geneSetsFileField.getFileNameCombo());
        wikipathwaysOpt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                geneSetsFileField.enableControls(false);
            }
        });
        keggOpt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                geneSetsFileField.enableControls(false);
            }
        });
        geneSetsFileOpt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                geneSetsFileField.enableControls(true);
            }
        });
        // WikiPathways is the default collection, so the file field stays disabled until
        // geneSetsFileOpt is chosen; selecting clustOpt has no action listener and leaves the file
        // field as it was.
        wikipathwaysOpt.setSelected(true);
        geneSetsFileField.enableControls(false);
        if (inClustSolNames == null || inClustSolNames.isEmpty()) {
            //If no clustering solutions are associated with this organism, then disable the combo
            //The enable/disable of this combo will be toggled by the clustOpt
            groupingSolsBox = new JComboBox();
            groupingSolsBox.setEnabled(false);
        } else {
            //Otherwise add the available solution names to the combo
            String[] comboFill = new String[inClustSolNames.size()];
            inClustSolNames.toArray(comboFill);
            groupingSolsBox = new JComboBox(comboFill);
        }
        collGroup.addControl(null, wikipathwaysOpt, 3, 0);
        collGroup.addControl(null, keggOpt, 3, 0);
        collGroup.addControl(null, clustOpt, 3, 0);
        collGroup.addControl(null, groupingSolsBox, 0, 1);
        collGroup.addControl(null, geneSetsFileOpt, 3, 0);
        collGroup.addControl(null, geneSetsFileField, 3, 1);
        collGroup.placeControls();
        central.add(collGroup);

        //add change listeners for the collection group controls

        clustOpt.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                groupingSolsBox.setEnabled(clustOpt.isSelected());
            }
        });

        // The allowed range is 0 to 9; SpinnerNumberModel throws IllegalArgumentException if
        // inHitPowerExp lies outside it.
        SpinnerModel sm = new SpinnerNumberModel(inHitPowerExp, 0, 9, 1); //value, min, max, step
        power = new JSpinner(sm);
        JPanel spinnerPanel = new JPanel();
        spinnerPanel.add(new JLabel("Rank power (p)"));
        spinnerPanel.add(power);
        central.add(spinnerPanel);

        //Add the permutations field
        permNumber = new JTextField("" + inPermNum, 5);
        JPanel permPanel = new JPanel();
        permPanel.add(new JLabel("Number of permutations: "));
        permPanel.add(permNumber);
        central.add(permPanel);

        // The action panel is added after all the parameter panels.
        addActionsPanel();
    }

    /*@return true if the KEGG collection group is selected
    *
    */
    public boolean isKeggSelected() {
        return keggOpt.isSelected();
    }

    /*@return true if the WikiPathways collection group is selected
    *
    */
    public boolean isWikiSelected() {
        return wikipathwaysOpt.isSelected();
    }

    public String getPhenotypeFileName() {
        return labelsFilePanel.getSelectedPath();
    }

    /**
     * Returns -1 for text that is not an integer, such as "ten" or an empty field, so
     * validateInput rejects it just like a typed negative value.
     */
    public int getPermNumber() {
        try {
            return Integer.parseInt(permNumber.getText());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Builds the four mutually exclusive ranking metric buttons and preselects the one matching
     * inRpSetSelection.
     */
    protected ControlGroupPanel createRpSetControls(int inRpSetSelection) {
        signalToNoise = new JRadioButton("Signal to Noise");
        classDiff = new JRadioButton("Differential expression between classes");
        classLog = new JRadioButton("Class Log");
        classRatio = new JRadioButton("class Ratio");

        ButtonGroup group = new ButtonGroup();
        group.add(signalToNoise);
        group.add(classDiff);
        group.add(classLog);
        group.add(classRatio);
        // Any other value, such as PHEN_CORR_RP or FILE_RP, selects classRatio, and
        // getRpSetSelection then reports it as CLASS_RATIO_RP.
        if (inRpSetSelection == GseaOp.SIGNAL_TO_NOISE_RP) {
            signalToNoise.setSelected(true);
        } else if (inRpSetSelection == GseaOp.CLASS_DIFF_RP) {
            classDiff.setSelected(true);
        } else if (inRpSetSelection == GseaOp.CLASS_LOG_RATIO_RP) {
            classLog.setSelected(true);
        } else {
            classRatio.setSelected(true);
        }

        ControlGroupPanel resPanel = new ControlGroupPanel("Source Of Ranking", true);
        // Display order differs from the numbering: classDiff is listed first.
        resPanel.addControl(null, classDiff, 3, 0);
        resPanel.addControl(null, signalToNoise, 3, 0);
        resPanel.addControl(null, classLog, 3, 0);
        resPanel.addControl(null, classRatio, 3, 0);

        resPanel.placeControls();
        return resPanel;
    }

    /**
     * One of the four buttons is always selected by createRpSetControls, so classRatio acts as the
     * remaining case.
     */
    public int getRpSetSelection() {
        if (signalToNoise.isSelected()) {
            return GseaOp.SIGNAL_TO_NOISE_RP;
        } else if (classDiff.isSelected()) {
            return GseaOp.CLASS_DIFF_RP;
        } else if (classLog.isSelected()) {
            return GseaOp.CLASS_LOG_RATIO_RP;
        } else {
            return GseaOp.CLASS_RATIO_RP;
        }
    }

    public int getGeneSetGroupSelection() {
        if (positional.isSelected()) {
            return 0;
        } else if (curated.isSelected()) {
            return 1;
        } else if (motif.isSelected()) {
            return 2;
        } else if (computational.isSelected()) {
            return 3;
        } else if (go.isSelected()) {
            return 4;
        } else if (oncogenic.isSelected()) {
            return 5;
        } else {
            return 6;
        }
    }

    /**
     * Returns null for WikiPathways or KEGG; for both clustOpt and geneSetsFileOpt it returns the
     * file field's path, so callers check getSelGeneGroupsSol to tell the grouping choice apart.
     */
    public String getGeneSetsFilePath() {
        if (isWikiSelected() || isKeggSelected()) {
            return null;
        } else {
            return geneSetsFileField.getSelectedPath();
        }
    }

    @Override
    public boolean validateInput() {
        // The base class checks run first, and the first failing check shows a message and stops
        // validation.
        if (!super.validateInput()) {
            return false;
        }
        String path;
        File file;
        // A loaded ranks file must name an existing regular file.
        if (ranksFromFile.isSelected()) {
            path = getRanksFile();
            if (path == null) {
                JOptionPane.showMessageDialog(this, "Ranks file field is empty.");
                return false;
            }
            file = new File(path);
            if (!file.exists() || !file.isFile()) {
                JOptionPane.showMessageDialog(this, "Ranks file was not found");
                return false;
            }
        } else if (!isRanksFromGE() && phenFileOpt.isSelected()) {
            String filePath = getPhenotypeFileName();
            if (filePath == null) {
                JOptionPane.showMessageDialog(this, "Phenotype file field is empty.");
                return false;
            }
            file = new File(filePath);
            if (!file.exists()) {
                JOptionPane.showMessageDialog(this, "Phenotype file was not found");
                return false;
            }
        } else if (!isRanksFromGE() && phenOriginalOpt.isSelected() && !allowPhenFromData) {
            JOptionPane.showMessageDialog(this, "A 2-class phenotype is not defined for data");
            return false;
        }

        // The gene sets file is checked only when the file option is chosen; WikiPathways, KEGG
        // and grouping need no file.
        if (geneSetsFileOpt.isSelected()) {
            String geneSetsFilePath = getGeneSetsFilePath();
            if (geneSetsFilePath == null || geneSetsFilePath.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Gene sets file  field is empty.");
                return false;
            }
            if (geneSetsFilePath != null) {
                file = new File(geneSetsFilePath);
                if (!file.exists() || !file.isFile()) {
                    JOptionPane.showMessageDialog(this, "Gene sets file was not found");
                    return false;
                }
            }
        }
        //Also check the validity of the permutation number
        int permNumber = getPermNumber();
        if (permNumber < 0) {
            JOptionPane.showMessageDialog(this, "Illegal number of permutations - please select a positive integer");
            return false;
        }
        return true;
    }

    /**
     * Builds the organism chooser with a read-only field that shows the gene ID types expected for
     * the chosen organism.
     */
    protected ControlGroupPanel createOrgPanel(OrganismInfo inOrganism, Collection<OrganismInfo> inOrgs) {
        Object[] orgsArr = inOrgs.toArray();
        // Arrays.sort needs the organisms to be mutually comparable; OTHER_ORG is added after
        // sorting, so it always appears last.
        Arrays.sort(orgsArr);
        organismCombo = new StringComboBox(orgsArr);
        organismCombo.addItem(OTHER_ORG);
        // The selection is set before the listener is attached, so no event fires while
        // orgIDsField is still null.
        organismCombo.setSelectedItem(inOrganism);
        organismCombo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                OrganismInfo orgInfo = (OrganismInfo) organismCombo.getSelectedItem();
                if (orgInfo == null) {
                    return;
                }
                // Updates the read-only field with the reference ID types of the newly chosen
                // organism.
                String idType = orgInfo.getRefIds().toString();
                orgIDsField.setText(idType);
            }
        });

        ControlGroupPanel panel = new ControlGroupPanel(null, false);
        orgIDsField = new JTextField("", 12);
        orgIDsField.setBorder(null);
        // With no initial organism the ID field starts empty until the user picks one.
        if (inOrganism != null) {
            String idType = inOrganism.getRefIds().toString();
            orgIDsField.setText(idType);
        }
        orgIDsField.setEditable(false);
        panel.addControl("Organism: ", organismCombo, 0, 0);
        panel.addControl("    Expected gene IDs:", orgIDsField, 1, 1);
        panel.placeControls();
        return panel;
    }

    /**
     * Returns the selected organism.
     *
     * @return the user's organism selection
     */
    public OrganismInfo getOrganism() {
        Object item = organismCombo.getSelectedItem();
        // The "Other" entry is reported as null, so callers see no organism for it, as for no selection.
        if (OTHER_ORG.equals(item)) {
            return null;
        }
        return (OrganismInfo) organismCombo.getSelectedItem();
    }

    public boolean useFile4Phen() {
        return phenFileOpt.isSelected();
    }

    public String getRanksFile() {
        return ranksFileField.getSelectedPath();
    }

    public boolean ranksFromFile() {
        return ranksFromFile.isSelected();
    }

    /**
     * The cast holds because the spinner model was built from int values and so holds Integer
     * values.
     */
    public int getPower() {
        return ((Integer) power.getValue());
    }


    /**
     * Return whether the user has selected the option to use an already-created ranks file as the sole data
     * source for GSEA. This differs from the regular GSEA option of getting the scores directly from an expression
     * dataset in the experiment.
     *
     * @return true if the option to use an already-created ranks file has been selected.
     */
    public boolean isOnlyRankFile() {
        // Reads the same radio button as ranksFromFile().
        return ranksFromFile.isSelected();
    }

    public void addPrevFiles(String[] prevFiles) {
    }

    public void setClustOptSelected(boolean sel) {
        clustOpt.setSelected(sel);
    }

    /**
     * Returns the chosen grouping solution's name, or null unless the grouping option is selected.
     */
    public String getSelGeneGroupsSol() {
        if (!clustOpt.isSelected()) {
            return null;
        }
        return groupingSolsBox.getSelectedItem().toString();
    }

    /*
    * Fills the combo boxes through the super method, then points the matching file chooser
    * at the first entry of its combo box, if that file exists.
    *
    * @param inVals, the previous files to search for a good starting point
    * @param inComboId - the name of the combo box we want to associate these paths with
    * @param inMaxListLength - passed on to the super method
    *@return true
    *
    * */
    @Override
    public boolean addValsToCombo(Object[] inVals, String inComboId, int inMaxListLength) {
        // The super call fills the combos first; item 0 of the matching combo is then used as the
        // chooser's start if it exists on disk. Ids are compared by reference, so callers must
        // pass the Preferences constants themselves; the method returns true in every case.
        super.addValsToCombo(inVals, inComboId, inMaxListLength);
        if (inComboId == Preferences.RANKS_FILE_FIELD) {
            String prevSelection = (String) this.ranksFileField.getFileNameCombo().getItemAt(0);
            if (prevSelection != null) {
                File prevFile = new File(prevSelection);
                if (prevFile.exists()) {
                    ranksFileField.getFileChooser().setCurrentDirectory(prevFile);
                }
            }
            return true;
        } else if (inComboId == Preferences.PHENOTYPE_FILE_FIELD) {
            String prevSelection = (String) this.labelsFilePanel.getFileNameCombo().getItemAt(0);
            if (prevSelection != null) {
                File prevFile = new File(prevSelection);
                if (prevFile.exists()) {
                    labelsFilePanel.getFileChooser().setCurrentDirectory(prevFile);
                }
            }
            return true;
        } else if (inComboId == Preferences.GSEA_GENE_SET_FILE) {
            String prevSelection = (String) this.geneSetsFileField.getFileNameCombo().getItemAt(0);
            if (prevSelection != null) {
                File prevFile = new File(prevSelection);
                if (prevFile.exists()) {
                    geneSetsFileField.getFileChooser().setCurrentDirectory(prevFile);
                }
            }
            return true;
        }
        return true;
    }

    public boolean isRanksFromGE() {
        return ranksFromGE.isSelected();
    }

    /**
     * Returns null when no base condition is needed, since conditionsCombo1 was never built then.
     */
    public String getBaseCondSel() {
        if (!needBase) {
            return null;
        }
        return conditionsCombo1.getSelectedItem().toString();
    }

    public String getTestCondSel() {
        return conditionsCombo2.getSelectedItem().toString();
    }
}
