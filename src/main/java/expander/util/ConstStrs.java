/*
 * Holds the string and string-array constants the application shares: directory names, window and
 * data labels, R executable names, user-facing error, status and dialog texts, and the display
 * names of analysis, filtering, clustering and enrichment operations. It has no methods and no
 * state besides these static final fields, so nothing depends on call order. Each String field is
 * built from literals or other constants, which makes it a compile-time constant that Java copies
 * into every class reading it. Editing a value therefore only reaches callers once they are
 * recompiled. The arrays differ: only their references are final, so any class can overwrite an
 * element and every reader sees the change.
 */
package expander.util;

import edu.tau.compbio.ds.MatrixDataStudy;

/**
* A collection of resuable constants and strings to be used by different classes
* Additional program specific constants and strings appear in Constants.java
*/

public class ConstStrs {
  // paths to directories
  public final static String location = "./";
  /**
   * Directory names end with a slash so a file name can be appended directly; for example
   * imgIconDirName plus "a.png" gives the relative path "images/a.png".
   */
  public final static String imgIconDirName = "images/";
  public final static String orgFilesLoc = "organisms/";
  public final static String pwmFilesLoc = "pwmFiles/";
  public final static String promsDirName = "promoters/";
  // values relating to title, names and labels
  public final static String LOADED_NETWORK_TITLE = "Network";
  /**
   * CHIP_SEQ_DATA_NAME is also the only entry of SINGLE_GENESET_WITHOUT_ORIGINAL_DATA below, so
   * renaming this label changes that list as well.
   */
  public final static String DEF_GE_DATA_NAME = "GE Data";
  public final static String CHIP_SEQ_DATA_NAME = "Chip-Seq Data";
  public final static String DEF_GENE_SETS_DATA_NAME = "Gene Groups Data";
  public final static String DATA_VIEW_NAME = "Datasheet";
  public final static String DEFAULT_SESSION_NAME = "Default Session";
  public final static String FRAME_TITLE_PREFIX = "xpander7";
  // strings relating to R
  public final static String R_EXE_FILE_NAME_WIN = "R.exe";
  public final static String R_EXE_FILE_NAME_LIN = "R";
  public final static String R_AUTO_INSTALL_MSG = "Automatically install R required packages (eisa,samr,affy,impute)?";
  
  // about message
  public final static String VERSION = "7.2";
  public final static String ABOUT_MESSAGE =
      " EXPANDER - EXPression ANalyzer and DisplayER\n Gene expression analysis and visualization tool\n Version "
      + VERSION
      + " \n Developed at Dana Levi's Computational Genomics Group,"
      + " Tel Aviv University \n Copyright:  Tel Aviv University, 2003.";    
  
  /**
   * The embedded \n separators split the notice into several lines when it is shown as plain text.
   */
  public final static String EXTERNAL_MODULES_NOTICE =
      "This product uses the FreeHEP Java Library, "
      + "which is distributed under the LGPL license \n"
      + " For details see http://www.gnu.org/copyleft/lesser.html.\n"
      + "FreeHEP copyright holders: CERN, Geneva, Switzerland"
      + " SLAC, Stanford, California, U.S.A.\n" + "University of California"
      + " Santa Cruz, U.S.A";
    
  // error strings relating to GUI operations
  public final static String NO_SESSION = "Current session is empty";
  public static final String NO_SETS_SOLS =
    "There are no gene groups associated with the currently active data.";
  public static final String NO_CLASSIFIERS =
    "There are no classifiers associated with the currently active data.";
  public static final String NO_ENRICHMENT_SOLS = "Active data sheet contains no enrichment solutions.";  
  public static final String NO_CLUSTERS_SOLS = "Active data sheet contains no clustering solutions";  
  public static final String NO_OPEN_VIEWS =
      "There are currently no open views";
  public final static String ILLEGAL_PROM_ANAL_HITS_RANGE =
      "Illegal promoter analysis hits range";
  public final static String ERR_OPENING_HELP = 
    "Error while opening help documentation";
  public final static String CANNOT_APPLY_FILTER_ON_STUDY = 
    "Cannot apply filter on study ";
  public final static String UNIDENTIFIED_OS = "Could not identify OS";
  public final static String ERR_OPEN_WEB_BROWSER = "could not open web browser";  
  
  // internal error types/strings
  public final static String NO_SUCH_FILE_MSG = 
    "File was not found in the specified path.";
  /**
   * Names with a leading underscore hold message tails that start with a space or dash and are
   * meant to follow a subject. For example "data.txt" + _NO_SUCH_FILE_MSG reads "data.txt - file
   * was not found in the specified path.", while NO_SUCH_FILE_MSG above is the standalone
   * sentence.
   */
  public final static String _NO_SUCH_FILE_MSG = 
    " - file was not found in the specified path.";
  /**
   * Appended to a directory name, this gives for example "images/ directory does not exist.".
   */
  public final static String _NO_SUCH_DIR_MSG = 
    " directory does not exist.";
  public final static String R_LOC_UNKNOWN = "Could not find file R.exe";
  public final static String _EMPTY_FIELD_ERROR = " field is empty.";
  public final static String NO_OPEN_STUDIES = "No study has been loaded.";
  public final static String NO_NETWORK_LOADED = "No network has been loaded.";
  public final static String NO_CHIP_SEQ_LOADED = "No ChIP-seq data has been loaded.";
  public final static String _NO_SOLUTIONS_FOR_STUDY = 
    "cannot find solutions for study";
  public final static String _SOLUTION_NOT_FOUND = "solution was not found.";
  /**
   * The value ends with ": " so a file name can follow; ERR_READING_FILE + "a.txt" gives "Error
   * reading file: a.txt".
   */
  public final static String ERR_READING_FILE = "Error reading file: ";
  public final static String UNEXPECTED_FILE_FORMAT = "Unexpected file format";
  /**
   * _OP_FAILED and _OP_CANCELED are suffixes for an operation name; for example SAM + _OP_FAILED
   * gives "SAM operation failed". OP_CANCELLED is a standalone sentence spelled differently, so
   * code that compares messages must use the same constant that produced them.
   */
  public static final String _OP_FAILED = " operation failed";
  public static final String OP_CANCELLED = "Operation cancelled";
  public static final String _OP_CANCELED = " operation canceled";
  public final static String _FAILED_SETTING_INPUT_VAL = 
    " could not set input field ";
  public final static String CANNOT_APPLY_NORM_ON_RELATIVE_DATA =
    "Cannot apply normalization on study (expecting positive absolute values)";
  public final static String DETECTION_CALLS_HAVE_NOT_BEEN_LOADED =
    "Detection calls have not been loaded or specified " +
    "(expecting oligonucleotides data with detection calls)";
  public final static String SESSION_NOT_SAVED = "Session not saved.";
  public final static String CANCELLED_BY_USER = "Cancelled by the user";
  public final static String NUM_OF_CLUSTERS_INPUT_ERROR_MSG =
    "Number of clusters must be a positive integer.";
  public final static String POSITIVE_INTEGERS_INPUT_ERROR_MSG =
    "Parameter values must be positive integers.";
  public final static String CLUST_ALGO_FAILED_ERROR_MSG = "Clustering algorithm failed.";    
  public final static String HOMOGENEITY_VAL_LIM_MSG =
    "Homogeneity value must be between 0 and 1.";
  public static final String LOG_OP_ON_NON_POSITIVE_VALS_ERR_MSG = 
    "Data contains non-positive values. Cannot perform log operation.";
  /**
   * Names with a trailing underscore end with a space so a subject can follow, giving for example
   * "Invalid input value in field Name" or "Invalid path for output".
   */
  public final static String INVALID_INPUT_IN_FIELD_ = "Invalid input value in field ";  
  public final static String NO_STUDY_ASSOC = "no study assoc";
  public static final String MISSING_VALS_NOT_SAVED = "Data file without missing values not saved.";
  public static final String INVALID_PATH_FOR_ = "Invalid path for ";
  /**
   * This message ends with a colon and no space, so a caller appending a study name must add its
   * own separator.
   */
  public static final String NO_SERIES_FOUND_IN_STUDY = "No series are defined for study:";
  public final static String DETECTION_CALLS_NOT_PRESENTED_AFTER_OP =
    "Detection calls information of preprocessed data will not be displayed after this operation.";
  public final static String NO_PREPROCESSING_DONE =
    "No preprocessing has been done.";
    
  // miscellaneous
  // organisms supported for ChIP-seq data
  public final static String[] CHIP_SEQ_SUP_ORGS = { "human", "mouse", "rat", 
      "fly", "c.elegans", "s.cerevisiae", "zebrafish", "chicken" };
  // names for data without series
  public final static String[] SINGLE_GENESET_WITHOUT_ORIGINAL_DATA =
    { CHIP_SEQ_DATA_NAME };
  // list of expression data types
  public final static String[] STUDY_DATA_TYPES = { "Relative Intensities", 
    "Absolute Intensities", "RNASeq counts" }; 
  // list of data scales
  public final static String [] STUDY_DATA_SCALES =
    MatrixDataStudy.STUDY_DATA_SCALES;
  // list of legal session files suffix names
  public final static String[] LEGAL_SESSION_SUFFIX = {".zip", ".gz"};

  // list of exp. data files missing values
  public final static String[] MISSING_VAL_INDICATORS =
    {"", "-", "<NA>", "NA"};

  /**
   * The three direction labels are ordered as differential, then up, then down. Unlike the String
   * fields, this array is created at class initialisation, and its elements can be reassigned by
   * any class.
   */
  public final static String[] GE_DIRECTIONS_ARR = 
    {"Differential", "Up-Regulated", "Down-Regulated"};

  // miscellaneous
  public final static String UNKNOWN = "";
  // algorithms names
  public final static String FILTERED_DATA = "Filtered Data";
    // additional clustering algorithms names
  public final static String SINGLETON_LABEL = "0";
  public final static String PCA = "PCA";    
  public final static String CLUSTERED_EXP_MATRIX = "Clus. Exp. Matrix";    
  // microarray data preprocessing algorithms names
  public final static String QUANTILE_NORM = "Quantile Normalization";
  public final static String BASELINE_NORM =
    "Non-linear Baseline Normalization";
  public final static String COND_MERGE = "Condition Merge";
  public final static String FLOORING = "Flooring";    
  public final static String PROBE_MERGE = "Merge probes by gene ID";
  public final static String KNN_MISSING_VAL_EST = "KNN missing value estimation";    
  /**
   * UNDO_LOG labels the exponent step that reverses a log transform; its code counterpart in
   * Constants is UNDO_LOG_SOL.
   */
  public static final String UNDO_LOG = "Exponent operation";  
  // filtering algorithms names
  public final static String FOLD_FILTER = "Fold Change Filter";
  /**
   * Several tests have both a bare name and a "Filter" name, such as SAM and SAM_FILTER, so a test
   * result and a filter built on it get distinct labels.
   */
  public final static String SAM_FILTER = "SAM Filter";
  public final static String SAM = "SAM";    
  public static final String DIF_EXP_FILTER = "Differential Expression Filter";
  public final static String TTEST_FILTER = "T-test Filter";
  public final static String TTEST = "T-test";
  public final static String IMPORTED_PROBES_SUBSET_FILTER = "Imported Filter";
  public final static String PROBES_FILTER = "Probes Filter";
  public final static String CONDS_FILTER = "Conditions Filter";
  public final static String CONDS_REORDER = "Conditions Reorder";
  public static final String VARIATION_FILTER = "Variation Filter";
  public static final String STANDARDIZATION = "Standardization";
  public final static String LOG_DATA = "Log scale";
  public final static String DIVIDE_BY_BASE = "Division by base condition";
  public final static String DETECTION_FILTER = "Detection Calls Filter";
  public final static String RANKSUM_TEST = "Ranksum test";
  /**
   * The two negative binomial tests differ only in the R package named in parentheses, and each
   * has its own Filter label.
   */
  public final static String EDGE_R_DE_TEST = "NB (edgeR)";
  public final static String EDGE_R_DE_TEST_FILTER = "NB (edgeR) Filter";
  public final static String DESEQ_R_DE_TEST = "NB (DESeq2)";
  public final static String DESEQ_R_DE_TEST_FILTER = "NB (DESeq2) Filter";
  public final static String PHASTCONS_R = "PhastCons Conservation";
  // clustering algorithms names
  public final static String KMEANS_CLUST = "K-Means";    
  public final static String CLICK_CLUST = "CLICK";    
  public final static String SOM_CLUST = "SOM";
  public final static String MATISSE_ALGO = "Matisse";
  public final static String DEGAS_ALGO = "Degas";
  public final static String SIM_CLUST = "Similarity clust";
  /**
   * Labels for results loaded from files use the "Imported" wording, as do
   * IMPORTED_PROBES_SUBSET_FILTER and FILE_BICLUST.
   */
  public final static String FILE_CLUST = "Imported Clusters";
  public final static String FILE_DIFF_EXP = "Imported Diff. Exp.";

  public final static String DATA_SCATTER = "Data Scatter";
  public final static String CHIP_SEQ_GE_DISTRIB =
    "ChIP-Seq vs. GE Analysis";
  public static final String CHIP_SEQ_INTERSECT_GROUPING =
    "ChIP-seq-Groups intersection";
  // enrichment algorithms names
  public final static String FUNC_ANAL = "GO Enrich.";
  /**
   * Every enrichment label in this block ends with "Enrich.", so new enrichment names should keep
   * that suffix to stay consistent with the rest.
   */
  public final static String PROMOTER_ANAL =  "TF Enrich.";
  public final static String AMADEUS_ANAL = "Amadeus motif Enrich.";
  public final static String GENERAL_ENRICHMENT_ANAL = "Custom Enrich.";
  public final static String CHIPSEQ_ENRICHMENT_ANAL = "ChIP-Seq Enrich.";
  public final static String LOCATION_ENRICHMENT_ANAL = "Location Enrich.";
  public final static String MIRNA_ENRICHMENT_ANAL =
    "miRNA Enrich.";
  public final static String PATHWAY_ENRICHMENT_ANAL =
    "Pathway Enrich.";
  // additional algorithms names
  public final static String GSEA = "Gene Set Enrichment Analysis";
  /**
   * HIERARCHICAL and HIERARCHICAL_CLUSTERING are distinct strings, so code matching one label will
   * not match the other.
   */
  public final static String HIERARCHICAL = "Hierarchical";
  public final static String HIERARCHICAL_CLUSTERING = "Hierarchical Clustering";
  public final static String SAMBA_BICLUST = "SAMBA";
  public final static String ISA_BICLUST = "ISA";
  public final static String FILE_BICLUST = "Imported Biclust";
  // classification algorithms names
  public final static String KNN_CLASSIFIER = "KNN Classifier";
  public final static String SVM_CLASSIFIER = "SVM Classifier"; 
  public final static String CLASSIFICATION_SOL = 
    "Classificasion Solution";
  
  /**
   * These two pathway source names are lower case, unlike the capitalised display labels around
   * them, so they compare differently from those labels.
   */
  public final static String KEGG = "kegg";
  public final static String WIKIPATHWAYS = "wikipathways";
      
  // toolbar tools names
  public final static String GENE_SEARCH = "Gene Search";
  // status box messages
  public final static String DEFAULT_STATUS = 
                               "Expander is a gene expression analysis and visualization tool, " +
                               "developed at the computational genomics group, Tel Aviv University";
  /**
   * Every status text for work in progress ends with "..."; DEFAULT_STATUS above is the only
   * status text without it.
   */
  public final static String STATUS_INITIATING_ALGO = 
                              "Initiating algorithm...";
  public final static String STATUS_MAKING_CALCULATIONS =
                               "Making required calculations...";
  public final static String STATUS_PROCESSING = "Processing, please wait...";
  public final static String STATUS_PREPARING_TO_DISPLAY = 
                              "Preparing to display results...";
  public final static String STATUS_LOADING_DATA = "Loading data...";
  public final static String STATUS_SAVING = "Saving...";
  public final static String STATUS_UPDATING_NORMALIZATION =
                               "Normalizing Data...";
  public final static String STATUS_RUNNING_CLUST_ALGO =
                               "Running Clustering Algorithm...";
  public final static String STATUS_RUNNING_BICLUST_ALGO =
                              "Running Biclustering Algorithm, please wait...";
  // dialogs
  public final static String ERROR_MSG_TITLE = "Error";
  /**
   * The error and warning titles are plain one-word strings for dialog headers.
   */
  public final static String WARNING_MSG_TITLE = "Warning";
}
