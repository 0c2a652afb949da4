package expander.ds;

import edu.tau.compbio.annot.util.DeseqParsingConfig;
import edu.tau.compbio.expression.util.ParsingConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * A class for saving information about specific user preferences.
 * 
 */
public class Preferences extends Properties {

    //********* Files preferences name constants (start). ****************
    // Note that every property name that is used to store number of previous values is
    // prefixed with #
    public static final String ORGANISM = "organism";

    /**
     * The name of the study file that was last loaded into the program
     */
    public static final String GE_STUDY_FILE = "GE Study file";

    /**
     * The name of the CDF file used in the last analysis
     */
    public static final String CDF_FILE = "CDF file";
    /**
     * The name of the CDF R package used in the last analysis.
     */
    public static final String CDF_R_PACKAGE = "CDF R package";

    /**
     * The folder of the last loaded Affymetrix CEL array files
     */
    public static final String GE_CEL_FILES_LOC = "CEL files location";

    /**
     * ChIP-Seq data file that was loaded last into the program
     */
    public static final String CHIP_SEQ_FILE = "Chip-Seq file";

    /**
     * DESeq2 conditions and readcounts file that was loaded last into the program
     */
    public static final String DESEQ_ANNOT_FILE = "DESeq2 annotation file";

    /**
     * The chip type of the last imported (from CEL files into your study file)
     * gene expression data matrix
     */
    public static final String CHIP_TYPE = "Chip type";

    /**
     * The path of the R executable file for rext to access R. If not specified
     * then rext will use the default R one (the one on the CLASSPATH)
     */
    public static final String R_EXE_FILE_PATH = "R executable file";

    /**
     * Determines if required R packages will be automatically installed by rext
     * if not installed. This is equivalent to rext.installPackageAutomatically
     * global variable in rext. The possible values are 'true' or '1' for
     * automatic instalation and 'false' or '0' for an attempt to ask for smart
     * proxy configuration (if the option is set but connection fails) and
     * display appropriate error in other cases.
     */
    public static final String ALLOW_AUTO_INSTALL_R_PACKAGES = "R auto install";

    /**
     * This preference tells the program if the CEL files
     * loaded the last time used to create the table using the 'Extract .cel
     * files data to new study file' option or it is just regular data matrix.
     * The value is 'true' if the data was processed using the file and 'false'
     * otherwise.
     */
    public static final String GE_FILE_PROCESSED_FROM_CEL = "GE data processed from .cel files";

    /**
     * Preference that will remember the last filter files
     * that was used. The data type is a list of two strings separated by ":"
     * the first string is the file name and the second is the name of the last selected
     * filter
     */
    public static final String PROBES_FILTER_FILE = "Probes filter file";

    /**
     * A file that is produced by the preprocessing procedure. We will asociate
     * the last saved preprocessed file with the loaded GE data matrix.
     */
    public static final String PREPROC_GE_STUDY_FILE = "Preprocessed GE Study file";

    /**
     * The type of the last loaded data matrix (presently there are two such
     * types: continuous, e.g. gene expression data, and discrete, e.g.
     * genotype).
     */
    public static final String GE_DATA_TYPE = "GE Data type";

    /**
     * The sample condition attributes of the last loaded (expression/genotype)
     * data matrix (semicolon delimited (with no additional spaces) list of
     * conditions attributes) in the same order as the one that appears in the
     * data file.
     */
    public static final String GE_COND_ATT = "GE Condition Attributes";

    /**
     * The type of preprocessing that was applied to the last loaded data matrix
     * (the specific preprocessing is determined by the present value of the
     * GE_DATA_TYPE parameter. Two possible values are currently possible (all
     * data is normalized to be comparable):<br>
     * 1. If GE_DATA_TYPE='I' then this attribute will be one of those:
     * "linear","mas5","gcrma","rma" fro the followeing processing types:
     * <li> linear - no processing but normalization</li> <li> mas5 -
     * normalization and a robust regression without calculating the background.
     * This procedure was copied from the affy package with small changes e.g.
     * your changes to CDF, amplitude cutoff etc.</li> <li> gcrma - normalization and
     * GC adjustment (implemented in R using affy's rma package). This procedure
     * was copied from the affy package with modifications as done in the 'mas5'
     * case.</li> <li> rma - normalization (using GCRMA's normalization function)
     * and a robust regression and background correction as realized in the R's
     * affy package. This procedure was copied from the affy package with
     * modifications as done in the 'mas5' case.</li>
     *
     * 2. If GE_DATA_TYPE='N' then this attribute will be tex file name describing
     * the method used (for the tex file name to have special meaning it must
     * have the 'norm_' prefix and '.tex' suffix. The tex file contains the name
     * of the R normalization function within the following R command:
     * <br><code>data = <norm. function> (data)</code><br>
     * The R functions are loaded from the 'matrix_norm.R' R file.
     *
     * Note that preprocessing of CEL files is not carried out using this
     * preference and thus the actual used method can be determined from the
     * ChipType paramater (excluding the case of CEL files data matrix generated
     * using R functions).
     */
    public static final String GE_DATA_SCALE = "GE Data Scale";

    /**
     * The type of the last loaded Chip-Seq data matrix (presently, only +
     * values data maxtices are supported).
     */
    public static final String CHIP_SEQ_DATA_TYPE = "Chip-Seq Data type";

    /**
     * Last loaded gene identifiers conversion file in the
     * gene file loading mechanism if provided.
     */
    public static final String GENE_ID_CONV_FILE = "gene ID conv file";
    //********* Files preferences name constants (end). *****************
    //********* Files detail preferences name constants (start). ****************
    public static final String GENE_SET_FILE = "gene set file";
    /**
     * These strings are the keys written to the saved preference file. Changing one makes values
     * saved under the old key unreachable.
     */
    public static final String GENE_RANKS_FILE = "gene ranks file";
    public static final String GENE_BG_FILE = "background file";
    public static final String TREE_FILE = "tree file";
    public static final String GENE_CATEGORIES_FILE = "categories file";
    public static final String IMAGE_FILE = "image file";
    public static final String SIM_FILE = "Similarity file";
    public static final String DETECTION_DIR = "detection calls folder";
    public static final String CLUST_SOL_FILE = "clustering solution file";
    public static final String DIFF_EXP_SOL_FILE = "differential expression solution file";
    public static final String NET_MODULES_SOL_FILE = "network modules solution file";
    public static final String GSEA_SOL_FILE = "GSEA solution file";
    public static final String BICLUST_SOL_FILE = "Biclustering solution file";
    public static final String BG_SET_FILE = "Background set file";
    public static final String INTERACTIONS_FILE = "SIF file";
    public static final String ENRCH_ANAL_EXP_FILES = "Enrichment analysis exp file";
    public static final String USER_CODES = "user code";
    public static final String FUNC_ANAL_MAX_CLASS_SIZE = "max class size";
    public static final String SESSION_FILE = "session file";
    public static final String CLASS_FEATURES_FILE_INPUT = "Selected features input file";
    public static final String CLASS_FEATURES_FILE_OUTPUT = "Selected features output file";
    public static final String CLASS_TRAIN_SET_FILE_INPUT = "Classification train set input file";
    public static final String CLASS_TRAIN_SET_FILE_OUTPUT = "Classification train set output file";
    public static final String GSEA_GENE_SET_FILE = "Gsea gene set file";
    public static final String PHENOTYPE_FILE_FIELD = "Phenotype Labels File";
    public static final String RANKS_FILE_FIELD = "Gene Ranks File";
    /**
     * Preference name for the previous data loads information, stored as a
     * multi-value list of load information records.
     */
    public static final String LOAD_INFO = "data load info";

    // the name of the preference that contains the parsing configuration
    // for the last or present loaded study.
    public static final String PARS_CONF = "parsing configuration";

    /**
     * These older parsing prefs are read by getStudyParsingConfig only when PARS_CONF is absent.
     * Once DELIMITER is set, the row and column entries must also be present as integer text.
     */
    public static final String DELIMITER = "delimiter";
    public static final String HEADER_ROW_NUM = "header row num";
    public static final String GENE_ID_COL = "gene id col";
    public static final String GENE_SYMBOL_COL = "gene symbol col";
    
    /**
     * A multi-property list.
     */
    public static final String FORBIDDEN_STRS_IN_COLS = "forbidden strings in col names";
    public static final String FIRST_DATA_ROW = "first data row";
    public static final String FLOOR_VALUE = "floor value";
    public static final String MISSING_VALUE_EST = "missing values estimation";
    public static final String MISSING_VALUE_EST_METHOD = "missing values estimation method";
    
    /**
     * This is a multi-value list of DESeq2 load records. It is kept apart from LOAD_INFO and has
     * its own limit of 10.
     */
    public static final String DESEQ_INFO = "deseq info";   
	
    /***
     * This pref. will contain the last color control undp/overexpressed of the Data matrix views 
     */
    public static final String DATA_MATRIX_VIEW_COLOR_CONTROL = "Data matrix view color control";
    /**
     * This pref. will contain the last color saturation of the Data matrix views 
     */
    public static final String DATA_MATRIX_VIEW_COLOR_SCHEME= "Data matrix view color scheme";
    /**
     * The y min/max rount method of the enrichment view (either 'Fixed', 'Adaptive' or 'Group Adaptive')
     */
    public static final String ENRICHMENT_VIEW_Y_AXIS_SCALE = "Enrichment view y axis scale";
    /**
     * The last value of enrinchment view minimality parameter.
     */
    public static final String ENRICHMENT_VIEW_MINIMAL = "Minimal enrichment view (no histograms)";
    /**
     * The y min/max rount method of the cluster view (either 'Fixed', 'Adaptive' or 'Group Adaptive')
     */
    public static final String CLUST_VIEW_Y_AXIS_SCALE = "Cluster patterns view y axis scale";
    /**
     * Whether or not to viz a horizontal line at the 0 in the cluster patterns view.
     */
    public static final String CLUST_VIEW_HORIZ_ZERO_VIZ = "Horizontal zero line displayed in cluster patterns";
    /**
     * A preference that tells if data points that are in different subsets of the data are connected by a a line in 
     * entity patterns display.
     */
    public static final String SPLIT_PATTERNS_IN_DISP = "Do not connect two conditions that are in different subsets in the display";
    /**
     * A preference that tells if entities similarity matrix is displayed in the entity group display DET annotated
     * tree.
     */
    public static final String SHOW_PROBES_SIM_IN_GROUP_DISP = "Show probes similarity matrix in Cluster/Bi-cluster view";
    /**
     * A preference that tells if conditions similarity matrix is displayed in the entity group display DET annotated
     * tree.
     */
    public static final String SHOW_CONDS_SIM_IN_GROUP_DISP = "Show conditions similarity matrix in Cluster/Bi-cluster view";
    
    /**
     * A preference that tells if in the group data display all DET points (entities) are displayed 
     * non standardized (with standardized values the 'greming' effect is removed so the data displyed may look  
     * alike even if it is normally about a 'noisier' group; on the other hand with non standardized data otherwise
     * distinguishable groups may look simislar).  
     */
    public static final String GROUP_VIEW_STANDARDIZED = "Display standardized data in group matrix and hierarchial view";
    
    /**
     * The welcome message is not displayed if this propery is 1, it is displayed otherwise.
     */
    public static final String DO_NOT_SHOW_WELCOME_MESSAGE = "Do not show welcome message";
    
    //********** Files detail preferences name constants (end) **************

    public Preferences() {
    }

    public boolean loadPrefs(String inFileName) {
        try {
            // Properties.load adds to the entries already held, and keys not in the file keep
            // their values. On failure, anything read before the error stays.
            try (FileInputStream fis = new FileInputStream(inFileName)) {
                super.load(fis);
            }
            return true;
        } catch (Exception e) {
            // Errors are printed, not thrown, so callers only see the false result.
            e.printStackTrace();
            return false;
        }
    }

    public boolean savePrefs(String outFileName) {
        try {
            // Properties.store escapes '#' in keys, so the "#name" count keys are not read back as
            // comment lines.
            try (FileOutputStream ops = new FileOutputStream(outFileName)) {
                super.store(ops, "");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Associates a new value with the input preference name. The input
     * value will be added as a new value inside a list of values that may
     * be related with the input property name. Note that with the same
     * property name as in the simulated properties object
     * a number of parameters values may be stored.
     * Note also the this method will not add the new value if it is already
     * in the list, and it will push the earliest added value
     * when the input list size limit is reached.
     * @param inName property name.
     * @param inVal value to add.
     * @param maxCount maximal number of possible propertiesd to include in the
     * saved properties list.
     * @return the matching existing value if the input value is already in the
     * list, otherwise the previous value stored under the key that was set.
     */
    public Object addPropVal(String inName, String inVal, int maxCount) {
        // A multi-value name is stored like this: "#name" holds the count, value 0 sits under the
        // bare name, and value i (i >= 1) sits under "name&i". For example, three values of "x"
        // are stored as #x=3, x, x&1 and x&2.
        int count = getPropValCount(inName);
        // if the property name was not used
        if (count == 0) {
            // The first value goes through the overridden setProperty, which also writes the count
            // of 1.
            return setProperty(inName, inVal);
        }

        // check if the property is already ibncluded
        String[] allVals = getPropVals(inName);
        if (allVals != null) {
            for (int i = 0; i < allVals.length; i++) {
                // A value already in the list is not added again. The list keeps its order and the
                // stored value is returned.
                if (allVals[i] != null && allVals[i].equals(inVal)) {
                    return allVals[i];
                }
            }
        }

        // if we reached the size limit
        if (count == maxCount) { // if we reached the max size then we have to out the earliest property val at index 0
            // This drops the oldest value and shifts the rest down, so the new value is appended
            // as the most recent. For example, with maxCount 10 and count 10, the count drops to
            // 9, the new value goes to name&9 and the count ends at 10 again.
            removePropVal(inName, 0);
            count--;
        }

        // The count goes through super.setProperty because the override would also write a
        // "##name" entry. The new value lands at index count. For example, count 2 writes name&2
        // and sets #name=3.
        super.setProperty("#" + inName, "" + (count + 1));
        return super.setProperty(inName + "&" + count, inVal);
    }

    /**
     * Associates a new value with the input preference name.
     * the properetry name will be treated as simple single var/value pair
     * after calling this method.
     * @param inName property name.
     * @param inVal value to set.
     * @return the previous property value with the requested name (null) if
     * none.
     */
    @Override
    public Object setProperty(String inName, String inVal) {
        // Any plain set resets the count to 1. After that, getPropVals returns only this value,
        // even if "name&i" entries from an earlier list are still present.
        super.setProperty("#" + inName, "1");
        return super.setProperty(inName, inVal);
    }

    /**
     * @return number of values associated with the inputed property
     * name.
     */
    private int getPropValCount(String inName) {
        int res = 0;
        String countStr = getProperty("#" + inName);
        if (countStr != null) {
            // A count entry that is not integer text throws NumberFormatException.
            res = Integer.parseInt(countStr);
        }

        return res;
    }

    /**
     * @return an array of values associated
     * with the input property name or null if none.
     */
    public String[] getPropVals(String inName) {
        int size = getPropValCount(inName);
        if (size == 0) {
            // The result is null, not an empty array, when the name has no count entry.
            return null;
        }

        String[] res = new String[size];
        // An entry is null if its "name&i" key is missing from the loaded file.
        res[0] = getProperty(inName);
        for (int i = 1; i < size; i++) {
            res[i] = getProperty(inName + "&" + i);
        }

        return res;
    }

    /**
     * Removes all simulated properties associated with the input property name.
     * @param inName
     */
    public void removeProp(String inName) {
        int size = getPropValCount(inName);
        if (size == 0) {
            return;
        }

        String counter = "#" + inName;
        // The bare name holds value 0, so removing it plus "name&1" through "name&(size-1)" covers
        // every stored value.
        super.remove(counter);
        super.remove(inName);
        for (int i = 1; i < size; i++) {
            super.remove(inName + "&" + i);
        }
    }

    /**
     * Removes a simulated property associated with the input parameter name
     * and position in the simulated properties list of values. The property
     * needs to exist with the input position.
     * @param inName property name to remov a value associated with.
     * @param inPos 0-based index of the value to remove.
     */
    public void removePropVal(String inName, int inPos) {
        int size = getPropValCount(inName);
        // An unknown name or a position at or past the count leaves the properties unchanged.
        if (size == 0 || inPos >= size) {
            return;
        }

        // update counter val
        super.setProperty("#" + inName, (size - 1) + "");

        // handle the main property
        if (inPos == 0) {
            super.remove(inName);
        } else {
            super.remove(inName + "&" + inPos);
        }

        // shift the list (the value at position 0 is stored under the bare name)
        for (int i = inPos + 1; i < size; i++) {
            String name = new String(inName + "&" + i);
            String newName = (i - 1 == 0) ? inName : new String(inName + "&" + (i - 1));
            // Example with size 3 and inPos 0: x&1 moves to x, x&2 moves to x&1, and the count
            // becomes 2. Every position after inPos must hold a value, because Properties does not
            // accept a null value.
            String elem = (String) super.remove(name);
            super.setProperty(newName, elem);
        }
    }

    /**
     * Adds new data load information. Note:Any information regarding the data
     * file that could have been already associated with the classes properties
     * will be erased. The file paths are compared using the String.equals()
     * method.
     * @param inLoadInfo input data load information.
     */
    public void addStudyLoadInfo(StudyLoadInfo inLoadInfo) {
        String filePath = inLoadInfo.getGeFilePath();

        // if info regarding the input file exists then remove it
        if (getStudyLoadInfo(filePath) != null) {
            // The lookup above found a match, so the list is non-null here. Removing every record
            // with the same path keeps one record per file and puts the new record at the end, as
            // the most recent.
            String[] allVals = getPropVals(LOAD_INFO);
            for (int i = 0; i < allVals.length; i++) {
                StudyLoadInfo info_i = StudyLoadInfo.parseLoadInfo(allVals[i]);
                if (info_i != null
                        && info_i.getGeFilePath().equals(filePath)) {
                    removePropVal(LOAD_INFO, i);
                }
            }

        }

        String loadInfoStr = inLoadInfo.toString();
        // Study and Chip-Seq records share the LOAD_INFO list and its limit of 10. Once the list
        // is full, the oldest record is dropped.
        addPropVal(LOAD_INFO, loadInfoStr, 10);
    }

    /**
     * Adds new Chip-Seq data load information. Note:Any information regarding the data
     * file that could have been already associated with the classes properties
     * will be erased. The file paths are compared using the String.equals()
     * method.
     * @param inLoadInfo input data load information.
     */
    public void addChipSeqLoadInfo(ChipSeqLoadInfo inLoadInfo) {
        String filePath = inLoadInfo.getChipSeqFilePath();

        // if info regarding the input file exists then remove it
        if (getChipSeqLoadInfo(filePath) != null) {
            // This uses the same replace-then-append scheme as addStudyLoadInfo, over the shared
            // LOAD_INFO list.
            String[] allVals = getPropVals(LOAD_INFO);
            for (int i = 0; i < allVals.length; i++) {
                ChipSeqLoadInfo info_i = ChipSeqLoadInfo.parseLoadInfo(allVals[i]);
                if (info_i != null
                        && info_i.getChipSeqFilePath().equals(filePath)) {
                    removePropVal(LOAD_INFO, i);
                }
            }

        }

        String loadInfoStr = inLoadInfo.toString();
        addPropVal(LOAD_INFO, loadInfoStr, 10);
    }
    
    /**
     * Sets the new parsing configuration. Note that
     * any existing parsing configuration information will be overwritten in the
     * properties.
     * @param inParConf the parsing configuration to store.
     */
    public void setStudyParsingConfig(ParsingConfig inParConf) {
        String parsConfStr = inParConf.toString();
        // This goes through the overridden setProperty, so PARS_CONF is stored as a single value
        // with a count of 1.
        setProperty(PARS_CONF, parsConfStr);
    }

    /**
     * Returns the data load information for the input data file (the load info
     * was erlier associated with the class properties).
     * @param inStudyFilePath the data file path of the requested information.
     * @return null if no such file in the properties exists, otherwise it
     * returns the data load information.
     */
    public StudyLoadInfo getStudyLoadInfo(String inStudyFilePath) {
        //get all the records
        String[] vals = getPropVals(LOAD_INFO);
        if (vals == null) {
            return null;
        }

        // look for the matching data file
        for (int i = 0; i < vals.length; i++) {
            // Records that parse to null are skipped, and the first path that matches by
            // String.equals wins. A null path throws NullPointerException.
            StudyLoadInfo info = StudyLoadInfo.parseLoadInfo(vals[i]);
            if (info != null) {
                if (inStudyFilePath.equals(info.getGeFilePath())) {
                    return info;
                }
            }
        }

        // no info about the matching file found
        return null;
    }

    /**
     * Returns the parsing configuration stored in the properties list. If the pref. is not found
     * then it is checked if there exists an older version configuration info in the 
     * preferencs. Currently the older version is created based on the delimiter pref.
     * which is found to maintain backward compatibility.
     * @return null if no parsing configuration exists and delimiter pref. is not found.
     */
    public ParsingConfig getStudyParsingConfig() {
        String parsConfStr = getProperty(PARS_CONF);
        ParsingConfig res = null;
        if (parsConfStr != null) {
            res = ParsingConfig.parseParsConf(parsConfStr);
        } else { // does not exist then build it from the older delimiter based prefs.
            // if available
            String delim = getProperty(DELIMITER);
            if (delim == null) {
                return null;
            }

            // Once DELIMITER is present, these keys must hold integer text. A missing key means
            // Integer.parseInt(null), which throws NumberFormatException.
            int headerRowNum = Integer.parseInt(getProperty(HEADER_ROW_NUM));
            int firstDataRow = Integer.parseInt(getProperty(FIRST_DATA_ROW));
            int geneIdCol = Integer.parseInt(getProperty(GENE_ID_COL));
            int geneSymbolCol = Integer.parseInt(getProperty(GENE_SYMBOL_COL));
			String[] forbStrs = getPropVals(FORBIDDEN_STRS_IN_COLS);
			// When no forbidden strings are stored, an empty array is passed on, not null.
			if (forbStrs == null) {
	            forbStrs = new String[0];
			}
			
            // Data starts right after the rightmost id column. For example, gene id col 0 and
            // symbol col 2 give first data col 3.
            int firstDataCol = Math.max(geneIdCol, geneSymbolCol) + 1;
            res = new ParsingConfig(delim, headerRowNum, firstDataRow,
                    firstDataCol, geneIdCol, geneSymbolCol, forbStrs, 0, false);
        }

        return res;
    }

    /**
     * Returns the data load information for the input ChipSeq file (the load info
     * was erlier associated with the class properties).
     * @param inChipSeqFilePath the Chip-Seq data file path of the requested information.
     * @return null if no such file in the properties exists, otherwise it
     * returns the data load information.
     */
    public ChipSeqLoadInfo getChipSeqLoadInfo(String inChipSeqFilePath) {
        //get all the records
        String[] vals = getPropVals(LOAD_INFO);
        if (vals == null) {
            return null;
        }

        // look for the matching data file
        for (int i = 0; i < vals.length; i++) {
            ChipSeqLoadInfo info = ChipSeqLoadInfo.parseLoadInfo(vals[i]);
            if (info != null) {
                // The caller's path is compared with String.equals, so a null path throws
                // NullPointerException.
                if (inChipSeqFilePath.equals(info.getChipSeqFilePath())) {
                    return info;
                }
            }
        }

        // no info about the matching file found
        return null;
    }
        
    //**********************************************************************************
    
    /**
     * Returns the deseq parsing configuration.
     * @return currently always null.
     */
    public DeseqParsingConfig getDeseqParsingConfig() {
    	
    	return null;
    }

    /**
     * Adds new DESeq2 annotation load information. Note:Any information regarding the data
     * file that could have been already associated with the classes properties
     * will be erased. The file paths are compared using the String.equals()
     * method.
     * @param inLoadInfo input data load information.
     */
    public void addDeseqLoadInfo(DeseqLoadInfo inLoadInfo) {
        String annotFilePath = inLoadInfo.getAnnotFile();

        // if info regarding the input file exists then remove it
        if (getDeseqLoadInfo(annotFilePath) != null) {
            // This uses the same replace-then-append scheme as addStudyLoadInfo, over the separate
            // DESEQ_INFO list.
            String[] allVals = getPropVals(DESEQ_INFO);
            for (int i = 0; i < allVals.length; i++) {
                DeseqLoadInfo info_i = DeseqLoadInfo.parseLoadInfo(allVals[i]);
                if (info_i != null
                        && info_i.getAnnotFile().equals(annotFilePath)) {
                    removePropVal(DESEQ_INFO, i);
                }
            }

        }

        String loadInfoStr = inLoadInfo.toString();
        addPropVal(DESEQ_INFO, loadInfoStr, 10);
    }
        
    /**
     * Returns the data load information for the input data file (the load info
     * was erlier associated with the class properties).
     * @param inAnnotFilePath the data file path of the requested information.
     * @return null if no such file in the properties exists, otherwise it
     * returns the deseq loading information.
     */
    public DeseqLoadInfo getDeseqLoadInfo(String inAnnotFilePath) {
        //get all the records
        String[] vals = getPropVals(DESEQ_INFO);
        if (vals == null) {
            return null;
        }

        // look for the matching data file
        for (int i = 0; i < vals.length; i++) {
            DeseqLoadInfo info = DeseqLoadInfo.parseLoadInfo(vals[i]);
            if (info != null) {
                if (inAnnotFilePath.equals(info.getAnnotFile())) {
                    return info;
                }
            }
        }

        // no info about the matching file found
        return null;
    }
    
}
